// Stand-in for SquiDB 3 (com.yahoo.squidb.data.TableModel, with its AbstractModel base): one row of
// a table, as the values read from the database plus the values set since.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

import java.util.Map;

public abstract class TableModel implements Cloneable {

    public static final long NO_ID = 0;

    protected ValuesStorage values;
    protected ValuesStorage setValues;

    public abstract ValuesStorage getDefaultValues();

    public abstract Property.LongProperty getRowIdProperty();

    protected ValuesStorage newValuesStorage() {
        return new MapValuesStorage();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        String name = property.getName();
        if (setValues != null && setValues.containsKey(name)) {
            return (T) setValues.get(name);
        } else if (values != null && values.containsKey(name)) {
            return (T) values.get(name);
        } else if (getDefaultValues().containsKey(name)) {
            return (T) getDefaultValues().get(name);
        }
        throw new UnsupportedOperationException(name + " has not been read or set");
    }

    public <T> void set(Property<T> property, T value) {
        if (setValues == null) {
            setValues = newValuesStorage();
        }
        setValues.put(property.getName(), value, true);
    }

    public long getRowId() {
        String name = getRowIdProperty().getName();
        Object id = null;
        if (setValues != null && setValues.containsKey(name)) {
            id = setValues.get(name);
        } else if (values != null && values.containsKey(name)) {
            id = values.get(name);
        }
        return id == null ? NO_ID : ((Number) id).longValue();
    }

    public TableModel setRowId(long rowId) {
        // NO_ID removes only a set row id here, so a row id read from the database stays and
        // getRowId still returns it; SquiDB clears the value from both read and set values.
        if (rowId == NO_ID) {
            if (setValues != null) {
                setValues.remove(getRowIdProperty().getName());
            }
        } else {
            set(getRowIdProperty(), rowId);
        }
        return this;
    }

    boolean isSaved() {
        return getRowId() != NO_ID;
    }

    /** The values set since the last read or save; null when none were set. */
    ValuesStorage getSetValues() {
        return setValues;
    }

    /** Called once the set values are in the database: they become the read values. */
    void markSaved() {
        if (values == null) {
            values = newValuesStorage();
        }
        if (setValues != null) {
            values.putAll(setValues);
            setValues = null;
        }
    }

    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values = newValuesStorage();
        setValues = null;
        for (Property<?> property : cursor.getFields()) {
            values.put(property.getName(), cursor.get(property), true);
        }
    }

    public void readPropertiesFromMap(Map<String, Object> map, Property<?>... properties) {
        if (map == null) {
            return;
        }
        if (values == null) {
            values = newValuesStorage();
        }
        for (Property<?> property : properties) {
            if (map.containsKey(property.getName())) {
                values.put(property.getName(), map.get(property.getName()), true);
            }
        }
    }

    @Override
    public TableModel clone() {
        try {
            TableModel clone = (TableModel) super.clone();
            clone.values = copy(values);
            clone.setValues = copy(setValues);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private ValuesStorage copy(ValuesStorage source) {
        if (source == null) {
            return null;
        }
        ValuesStorage copy = newValuesStorage();
        copy.putAll(source);
        return copy;
    }
}
