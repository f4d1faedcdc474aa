// Stand-in for the Firebase Realtime Database client (firebase-database, not served here): the
// internals behind FirebaseDatabase, DatabaseReference, Query and DataSnapshot. One in-memory JSON
// tree (whatever the database URL), the listeners registered on it, and the SDK's value rules:
// numbers read back as Long or Double, lists stored as index-keyed children, no empty nodes,
// children in key order (integer keys first). Events go to the main looper as the SDK sends them,
// and a listener removed before its event is delivered is not called.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {

    /** A listener on one path: a value listener (once or kept) or a child listener. */
    static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.ref = ref;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** What the client reads under .info: the stand-in is always connected. */
    private static final Object INFO = normalize(Collections.singletonMap("connected", Boolean.TRUE));

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    private Repo() {}

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    static List<String> join(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        result.addAll(parsePath(path));
        return result;
    }

    static synchronized Object get(List<String> path) {
        // Under .info only connected exists here; the SDK also serves serverTimeOffset there.
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return get(INFO, path.subList(1, path.size()));
        }
        return get(root, path);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    /** Replaces the whole tree with the JSON file's content and drops every listener. */
    static synchronized void seed(File json) throws IOException {
        Object data;
        try (Reader reader = Files.newBufferedReader(json.toPath(), StandardCharsets.UTF_8)) {
            data = fromJson(JsonParser.parseReader(reader));
        }
        for (Registration registration : registrations) registration.active = false;
        registrations.clear();
        root = normalize(data);
    }

    /** Writes each value at its path as one update, then raises the events it causes. */
    static synchronized void write(Map<List<String>, Object> updates) {
        Object before = root;
        for (Map.Entry<List<String>, Object> update : updates.entrySet()) {
            root = set(root, update.getKey(), 0, normalize(update.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            raise(registration, get(before, registration.ref.path), get(root, registration.ref.path));
        }
    }

    static synchronized void add(Registration registration) {
        registrations.add(registration);
        Object current = get(registration.ref.path);
        if (registration.childListener != null) {
            raise(registration, null, current);
        } else {
            post(registration, () -> registration.valueListener.onDataChange(new DataSnapshot(registration.ref, current)));
        }
    }

    static synchronized void remove(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.ref.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    static synchronized int listenerCount() {
        return registrations.size();
    }

    /** Runs a callback on the main looper, unless its listener was removed in the meantime. */
    static void post(Registration registration, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!registration.active) return;
            if (registration.once) {
                synchronized (Repo.class) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
            callback.run();
        });
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void raise(Registration registration, Object before, Object after) {
        if (Objects.equals(before, after)) return;
        DatabaseReference ref = registration.ref;
        if (registration.valueListener != null) {
            post(registration, () -> registration.valueListener.onDataChange(new DataSnapshot(ref, after)));
            return;
        }
        ChildEventListener listener = registration.childListener;
        Map<String, Object> old = children(before), now = children(after);
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (!now.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        // Additions and changes go out interleaved in key order, and onChildMoved is never raised,
        // whereas the SDK sends every removal, then every addition, then moves, then changes.
        for (Map.Entry<String, Object> child : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
            String previousKey = previous;
            if (!old.containsKey(child.getKey())) {
                post(registration, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.get(child.getKey()).equals(child.getValue())) {
                post(registration, () -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = child.getKey();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) children.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = set(children.get(key), path, index + 1, value);
        if (child == null) children.remove(key);
        else children.put(key, child);
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /** A written value as the database keeps it: the same rules as the SDK's serializer. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.floor(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
            return d;
        }
        // Any other Number, such as a Short or a BigDecimal, becomes a long here, whereas the
        // SDK's serializer rejects number types other than int, long, float and double.
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> entries = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Keys of any type are turned into strings here; the SDK rejects maps whose keys
                // are not strings.
                entries.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection || value instanceof Object[]) {
            int i = 0;
            for (Object item : value instanceof Collection ? (Collection<Object>) value : Arrays.asList((Object[]) value)) {
                entries.put(String.valueOf(i++), item);
            }
        } else {
            // Beans and enums end up here, whereas the SDK writes a bean's properties as children
            // and an enum as its name.
            throw new DatabaseException("Serializing " + value.getClass().getName() + " is not supported by the stand-in");
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) children.put(entry.getKey(), child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /** getValue(): maps become HashMaps, nodes keyed like an array become ArrayLists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = children(node);
        int max = -1;
        boolean array = true;
        for (String key : children.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> child : children.entrySet()) {
                list.set(Integer.parseInt(child.getKey()), toPlain(child.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
        }
        return map;
    }

    /** getValue(Class): the conversions of the SDK's class mapper, for the types the app reads. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> boxed = box(type);
        if (boxed == Object.class) return (T) value;
        if (boxed == String.class || boxed == Boolean.class) {
            if (boxed.isInstance(value)) return (T) value;
            throw failed(value, type);
        }
        if (Number.class.isAssignableFrom(boxed)) {
            if (!(value instanceof Number)) throw failed(value, type);
            Number number = (Number) value;
            if (boxed == Long.class) return (T) Long.valueOf(number.longValue());
            if (boxed == Double.class) return (T) Double.valueOf(number.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(number.floatValue());
            if (boxed == Integer.class && number.longValue() == number.intValue()) return (T) Integer.valueOf(number.intValue());
            throw failed(value, type);
        }
        if (Map.class.isAssignableFrom(boxed) || Collection.class.isAssignableFrom(boxed)) {
            // Elements are returned as read, plain maps and lists included, without the conversion
            // to a List or Map field's element type that the SDK applies.
            if (boxed.isInstance(value)) return (T) value;
            throw failed(value, type);
        }
        if (!(value instanceof Map)) throw failed(value, type);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> property : ((Map<String, Object>) value).entrySet()) {
                setProperty(bean, property.getKey(), property.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a usable no-argument constructor");
        }
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                field.set(bean, convert(value, field.getType()));
                return;
            }
        }
        // The SDK only logs a property that has no setter or field.
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    private static DatabaseException failed(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    private static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0")))) return null;
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) list.add(fromJson(item));
            return list;
        }
        if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
        if (element.getAsJsonPrimitive().isString()) return element.getAsString();
        String number = element.getAsString();
        return number.contains(".") || number.contains("e") || number.contains("E") ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
    }
}
