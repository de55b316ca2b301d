// Stand-in for Realm's RealmQuery: conditions on field values, checked by reflection
// against the objects in the in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condicion {
        boolean cumple(Object valor);
    }

    private final Class<E> clazz;
    private final List<Field> campos = new ArrayList<>();
    private final List<Condicion> condiciones = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return agregar(fieldName, new Condicion() {
            @Override
            public boolean cumple(Object valor) {
                return Objects.equals(valor, value);
            }
        });
    }

    // A null field value matches neither greaterThan nor lessThan.
    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return agregar(fieldName, new Condicion() {
            @Override
            public boolean cumple(Object valor) {
                return valor != null && ((Number) valor).longValue() > value;
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return agregar(fieldName, new Condicion() {
            @Override
            public boolean cumple(Object valor) {
                return valor != null && ((Number) valor).longValue() < value;
            }
        });
    }

    /**
     * Results here are a fixed snapshot and may be read on any thread, unlike Realm, whose
     * RealmResults update with later writes and can't be used on a thread other than their
     * Realm's.
     */
    public RealmResults<E> findAll() {
        List<E> encontrados = new ArrayList<>();
        synchronized (Realm.objetos) {
            List<RealmObject> lista = Realm.objetos.get(clazz);
            if (lista != null) {
                for (RealmObject object : lista) {
                    if (cumpleTodas(object)) {
                        encontrados.add(clazz.cast(object));
                    }
                }
            }
        }
        return new RealmResults<>(clazz, encontrados);
    }

    private RealmQuery<E> agregar(String fieldName, Condicion condicion) {
        campos.add(Realm.campo(clazz, fieldName));
        condiciones.add(condicion);
        return this;
    }

    private boolean cumpleTodas(RealmObject object) {
        for (int i = 0; i < condiciones.size(); i++) {
            if (!condiciones.get(i).cumple(Realm.leer(campos.get(i), object))) {
                return false;
            }
        }
        return true;
    }
}
