// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory
// tree, taken when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * HashMap for an object, ArrayList for a list (Firebase's array rule), Long for a whole
     * number, Double, String, Boolean, or null when the node is absent. Each call gives new
     * collections.
     */
    public Object getValue() {
        return MemoryTree.toPublic(node);
    }

    /** Used with Boolean, Long and String. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(getValue());
    }

    /** Children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> child : new TreeMap<>((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
