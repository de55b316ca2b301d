// Stand-in for Realm (io.realm.Realm): a process-wide object store kept in memory.
// The store holds its own copies of the inserted objects; every access goes through
// the lock on "objetos", so background threads may use it too.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Realm {

    // Stored objects by model class, in insertion order.
    static final Map<Class<?>, List<RealmObject>> objetos = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private boolean closed;

    private Realm() {
    }

    // A new process starts with an empty store (it lives in memory only).
    public static void init(Context context) {
        synchronized (objetos) {
            objetos.clear();
        }
    }

    // Nothing to apply: see RealmConfiguration.
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        abierto();
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Transaction transaction) {
        abierto();
        synchronized (objetos) {
            transaction.execute(this);
        }
    }

    // Runs at once, so the writes are there for the next query.
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    // Stores a copy of the object. With a @PrimaryKey, a stored object with the same key
    // takes the new field values instead (as a Realm row is updated in place).
    public void insertOrUpdate(RealmObject object) {
        Field llave = campoLlave(object.getClass());
        synchronized (objetos) {
            List<RealmObject> lista = objetos.get(object.getClass());
            if (lista == null) {
                lista = new ArrayList<>();
                objetos.put(object.getClass(), lista);
            }
            if (llave != null) {
                Object valor = leer(llave, object);
                for (RealmObject guardado : lista) {
                    if (Objects.equals(leer(llave, guardado), valor)) {
                        copiarCampos(object, guardado);
                        return;
                    }
                }
            }
            lista.add(copiar(object));
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    // As Realm, a closed instance can't be used.
    private void abierto() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    // Field of the model (or its superclasses below RealmObject) with this name.
    static Field campo(Class<?> clazz, String nombre) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nombre);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + nombre + "' does not exist in " + clazz.getSimpleName());
    }

    static Object leer(Field campo, Object object) {
        try {
            return campo.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field campoLlave(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static RealmObject copiar(RealmObject object) {
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject copia = constructor.newInstance();
            copiarCampos(object, copia);
            return copia;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    // Field-by-field copy; the model fields are Strings, boxed numbers and booleans.
    private static void copiarCampos(RealmObject origen, RealmObject destino) {
        for (Class<?> c = origen.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(destino, f.get(origen));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
