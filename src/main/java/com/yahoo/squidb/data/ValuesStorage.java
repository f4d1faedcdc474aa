package com.yahoo.squidb.data;

import java.util.Map;
import java.util.Set;

/**
 * Typed key-value storage; the generic put sorts any object into the typed puts.
 */
public abstract class ValuesStorage {

    public abstract boolean containsKey(String key);

    public abstract Object get(String key);

    public abstract void put(String key, Boolean value);

    public abstract void put(String key, Byte value);

    public abstract void put(String key, Double value);

    public abstract void put(String key, Float value);

    public abstract void put(String key, Integer value);

    public abstract void put(String key, Long value);

    public abstract void put(String key, Short value);

    public abstract void put(String key, String value);

    public abstract void put(String key, byte[] value);

    public abstract void putAll(ValuesStorage other);

    public abstract void putNull(String key);

    public abstract void remove(String key);

    public abstract int size();

    /**
     * Put the object in one of the type-safe containers based on its class. If the value is
     * not a type supported by this storage and strictTypes is true, throws an exception. Otherwise, the value
     * will be ignored.
     *
     * @param key the key to store under
     * @param value the object to store
     * @param strictTypes whether to strictly enforce the value types. If true, will throw an exception if the value
     *                    is not a supported type. If false, will ignore the value silently.
     */
    public void put(String key, Object value, boolean strictTypes) {
        // A null value goes to putNull rather than to a typed put.
        if (value == null) {
            putNull(key);
        } else if (value instanceof Boolean) {
            put(key, (Boolean) value);
        } else if (value instanceof Byte) {
            put(key, (Byte) value);
        } else if (value instanceof Double) {
            put(key, (Double) value);
        } else if (value instanceof Float) {
            put(key, (Float) value);
        } else if (value instanceof Integer) {
            put(key, (Integer) value);
        } else if (value instanceof Long) {
            put(key, (Long) value);
        } else if (value instanceof Short) {
            put(key, (Short) value);
        } else if (value instanceof String) {
            put(key, (String) value);
        } else if (value instanceof byte[]) {
            // Only byte arrays are supported; other array types fall through to the unsupported
            // case.
            put(key, (byte[]) value);
        } else if (strictTypes) {
            throw new UnsupportedOperationException("Could not handle type " + value.getClass());
        }
    }

    public abstract Set<Map.Entry<String, Object>> valueSet();

    /**
     * Abstract, so every storage must define equality and hashCode together.
     */
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
