// Stand-in for Firebase Realtime Database's DatabaseReference: a path of the in-memory tree that
// can be read (as a Query) and written.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(MemoryTree.join(path, pathString));
    }

    /** A child with a new unique key; keys sort in creation order. */
    public DatabaseReference push() {
        return child(MemoryTree.pushKey());
    }

    public String getKey() {
        return key();
    }

    /** Replaces the node; null removes it. */
    public void setValue(Object value) {
        MemoryTree.write(path, value);
    }

    /** Replaces each listed child (a key may be a relative path) and keeps the others. */
    public void updateChildren(Map<String, Object> update) {
        MemoryTree.update(path, update);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        MemoryTree.update(path, update);
        MemoryTree.post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        MemoryTree.write(path, null);
    }

    /** Everything is in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    public interface CompletionListener {
        /** error is null: writes to memory do not fail. */
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
