// Stand-in for the storage behind Firebase Realtime Database: one JSON tree kept in memory for the
// whole process, shared by every reference, query, listener and by the local REST server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes are stored as HashMap (objects, lists too: keyed "0", "1", ...), String, Long, Double and
 * Boolean. Empty objects are never kept, as in Firebase. The tree starts empty unless the system
 * property "firebase.seed" names a JSON file.
 */
final class MemoryTree {

    /** Something that wants to hear about every write (a continuing listener). */
    interface Observer {
        void changed();

        /** The app's listener that this observer calls. */
        Object listener();
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object root = loadSeed();
    private static final List<Observer> observers = new ArrayList<>();
    private static long lastPushTime;
    private static int pushSequence;

    private MemoryTree() {
    }

    private static Object loadSeed() {
        String seed = System.getProperty("firebase.seed");
        if (seed == null) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            return normalize(new Gson().fromJson(reader, Object.class));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the seed " + seed, e);
        }
    }

    /** "/usuarios/u1/" -> [usuarios, u1] */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static List<String> join(List<String> path, String relative) {
        List<String> result = new ArrayList<>(path);
        result.addAll(split(relative));
        return result;
    }

    /** A copy of the node at path, or null. */
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    static synchronized void write(List<String> path, Object value) {
        if (path.isEmpty() && value == null) {
            // Removing the root is how a test starts afresh: the listeners left by earlier screens
            // go with the data.
            root = null;
            observers.clear();
            return;
        }
        root = put(root, path, 0, normalize(value));
        notifyObservers();
    }

    /** Each key of values is a path relative to path; all of them land before listeners hear. */
    static synchronized void update(List<String> path, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, join(path, entry.getKey()), 0, normalize(entry.getValue()));
        }
        notifyObservers();
    }

    /** Registers a continuing listener and lets it read the current state once. */
    static synchronized void observe(Observer observer) {
        observers.add(observer);
        observer.changed();
    }

    static synchronized void forget(Object listener) {
        observers.removeIf(observer -> observer.listener() == listener);
    }

    static synchronized boolean observing(Observer observer) {
        return observers.contains(observer);
    }

    private static void notifyObservers() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.changed();
        }
    }

    /** Unique keys that sort in creation order: 8 characters of time, then a sequence. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushSequence = 0;
        } else {
            pushSequence++;
        }
        return encode(lastPushTime, 8) + encode(pushSequence, 6);
    }

    private static String encode(long number, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (number % 64));
            number /= 64;
        }
        return new String(chars);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        if (!(node instanceof HashMap)) {
            if (value == null) {
                return node;
            }
            node = new HashMap<String, Object>();
        }
        HashMap<String, Object> map = (HashMap<String, Object>) node;
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** What the app writes, in stored form: whole numbers become Long, lists index-keyed maps. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == (long) number) {
                return (long) number;
            }
            return number;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Stored form to what getValue() gives: HashMap, or ArrayList when every key is an index and
     * more than half of the indexes up to the largest are present (gaps read as null).
     */
    static Object toPublic(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        boolean indexes = true;
        int maxIndex = -1;
        for (Object key : map.keySet()) {
            if (!((String) key).matches("0|[1-9][0-9]{0,8}")) {
                indexes = false;
                break;
            }
            maxIndex = Math.max(maxIndex, Integer.parseInt((String) key));
        }
        if (indexes && maxIndex < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= maxIndex; i++) {
                list.add(toPublic(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), toPublic(entry.getValue()));
        }
        return result;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }
}
