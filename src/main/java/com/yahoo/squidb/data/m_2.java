package com.yahoo.squidb.data;

import java.util.Map;
import java.util.Set;

public abstract class m_2 {

    /**
     * Single-letter abstract members are named as they stand; only the dispatch in i shows how the
     * typed setters are chosen.
     */
    public abstract boolean a(String key);

    public abstract Object b(String key);

    public abstract void c(String key, Boolean value);

    public abstract void d(String key, Byte value);

    public abstract void e(String key, Double value);

    public abstract void f(String key, Float value);

    public abstract void g(String key, Integer value);

    public abstract void h(String key, Long value);

    public abstract void j(String key, Short value);

    public abstract void k(String key, String value);

    public abstract void l(String key, byte[] value);

    public abstract void m(m_2 other);

    public abstract void n(String key);

    public abstract void o(String key);

    public abstract int p();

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
    public void i(String key, Object value, boolean strictTypes) {
        // A null value goes to n rather than to a typed setter, so a null never reaches c through
        // l.
        if (value == null) {
            n(key);
        } else if (value instanceof Boolean) {
            c(key, (Boolean) value);
        } else if (value instanceof Byte) {
            d(key, (Byte) value);
        } else if (value instanceof Double) {
            e(key, (Double) value);
        } else if (value instanceof Float) {
            f(key, (Float) value);
        } else if (value instanceof Integer) {
            g(key, (Integer) value);
        } else if (value instanceof Long) {
            h(key, (Long) value);
        } else if (value instanceof Short) {
            j(key, (Short) value);
        } else if (value instanceof String) {
            k(key, (String) value);
        } else if (value instanceof byte[]) {
            l(key, (byte[]) value);
        } else if (strictTypes) {
            throw new UnsupportedOperationException("Could not handle type " + value.getClass());
        }
    }

    public abstract Set<Map.Entry<String, Object>> q();

    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
