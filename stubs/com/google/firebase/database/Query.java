// Stand-in for Firebase Realtime Database's Query: a path of the in-memory tree, optionally
// filtered with orderByChild(k).equalTo(String) or orderByChild(k).startAt(n).endAt(n).
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Listeners are always called on the main thread, after the call that registered them has
 * returned.
 */
public class Query {

    final List<String> path;
    final String orderBy;
    final String equal;
    final Double start;
    final Double end;

    Query(List<String> path, String orderBy, String equal, Double start, Double end) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, equal, start, end);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, start, end);
    }

    /** Inclusive lower bound on the orderBy child; only numbers match. */
    public Query startAt(double value) {
        return new Query(path, orderBy, equal, value, end);
    }

    /** Inclusive upper bound on the orderBy child; only numbers match. */
    public Query endAt(double value) {
        return new Query(path, orderBy, equal, start, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), value());
        MemoryTree.post(() -> listener.onDataChange(snapshot));
    }

    /** Hears the current value, then every change of it, until removeEventListener. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        MemoryTree.observe(new MemoryTree.Observer() {
            private boolean heard;
            private Object last;

            @Override
            public void changed() {
                Object value = value();
                if (heard && Objects.equals(value, last)) {
                    return;
                }
                heard = true;
                last = value;
                final DataSnapshot snapshot = new DataSnapshot(key(), value);
                MemoryTree.post(() -> {
                    if (MemoryTree.observing(this)) {
                        listener.onDataChange(snapshot);
                    }
                });
            }

            @Override
            public Object listener() {
                return listener;
            }
        });
        return listener;
    }

    /** onChildAdded once for each child there now, then once for each child that appears later. */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        MemoryTree.observe(new MemoryTree.Observer() {
            private final Set<String> heard = new HashSet<>();

            @Override
            @SuppressWarnings("unchecked")
            public void changed() {
                Object value = value();
                Map<String, Object> children = value instanceof Map ? (Map<String, Object>) value : Collections.emptyMap();
                heard.retainAll(children.keySet());
                String previous = null;
                for (String key : new TreeSet<>(children.keySet())) {
                    if (heard.add(key)) {
                        final DataSnapshot snapshot = new DataSnapshot(key, children.get(key));
                        final String previousKey = previous;
                        MemoryTree.post(() -> {
                            if (MemoryTree.observing(this)) {
                                listener.onChildAdded(snapshot, previousKey);
                            }
                        });
                    }
                    previous = key;
                }
            }

            @Override
            public Object listener() {
                return listener;
            }
        });
        return listener;
    }

    /** The listener hears nothing more, also of events already on their way. */
    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.forget(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        MemoryTree.forget(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The node at path (stored form), with only the matching children when filtered. */
    @SuppressWarnings("unchecked")
    Object value() {
        Object node = MemoryTree.read(path);
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (matches(child.getValue())) {
                result.put(child.getKey(), child.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }

    private boolean matches(Object child) {
        Object value = child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
        if (equal != null && !equal.equals(value)) {
            return false;
        }
        if (start != null && !(value instanceof Number && ((Number) value).doubleValue() >= start)) {
            return false;
        }
        return end == null || value instanceof Number && ((Number) value).doubleValue() <= end;
    }
}
