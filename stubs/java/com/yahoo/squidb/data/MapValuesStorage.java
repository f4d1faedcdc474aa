// Stand-in for SquiDB 3 (com.yahoo.squidb.data.MapValuesStorage): ValuesStorage over a map.
package com.yahoo.squidb.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapValuesStorage extends ValuesStorage {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, Boolean value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Byte value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Double value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Float value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Integer value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Long value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, Short value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void put(String key, byte[] value) {
        values.put(key, value);
    }

    @Override
    public void putAll(ValuesStorage other) {
        for (Map.Entry<String, Object> entry : other.valueSet()) {
            put(entry.getKey(), entry.getValue(), true);
        }
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Set<Map.Entry<String, Object>> valueSet() {
        return values.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MapValuesStorage && values.equals(((MapValuesStorage) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
