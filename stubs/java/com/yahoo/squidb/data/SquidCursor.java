// Stand-in for SquiDB 3 (com.yahoo.squidb.data.SquidCursor): the rows of a query, read by property.
package com.yahoo.squidb.data;

import android.database.Cursor;

import com.yahoo.squidb.sql.Property;

import java.util.List;

/**
 * Not a Cursor here, unlike SquiDB, where SquidCursor extends CursorWrapper; only moveToNext, get
 * and close reach the rows.
 */
public class SquidCursor<TYPE extends TableModel> {

    private final Cursor cursor;
    private final List<Property<?>> fields;

    SquidCursor(Cursor cursor, List<Property<?>> fields) {
        this.cursor = cursor;
        this.fields = fields;
    }

    public List<Property<?>> getFields() {
        return fields;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        int column = fields.indexOf(property);
        if (cursor.isNull(column)) {
            return null;
        }
        if (property instanceof Property.LongProperty) {
            return (T) Long.valueOf(cursor.getLong(column));
        }
        return (T) cursor.getString(column);
    }

    public void close() {
        cursor.close();
    }
}
