// Stand-in for Realm's RealmResults: the objects a query found, as they were when it ran,
// as a read-only list (SupervisorEncuestaActivity iterates it).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> objetos;

    RealmResults(Class<E> clazz, List<E> objetos) {
        this.clazz = clazz;
        this.objetos = objetos;
    }

    @Override
    public int size() {
        return objetos.size();
    }

    @Override
    public E get(int location) {
        return objetos.get(location);
    }

    // Removes these objects from the store; the results are empty afterwards.
    public void deleteAllFromRealm() {
        synchronized (Realm.objetos) {
            List<RealmObject> lista = Realm.objetos.get(clazz);
            if (lista != null) {
                for (E object : objetos) {
                    for (int i = 0; i < lista.size(); i++) {
                        if (lista.get(i) == object) {
                            lista.remove(i);
                            break;
                        }
                    }
                }
            }
            objetos.clear();
        }
    }
}
