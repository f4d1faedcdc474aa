// Stand-in for SquiDB 3 (com.yahoo.squidb.data.SquidDatabase): a database of model tables over
// SQLite. Every value goes into the SQL as a bound argument.
package com.yahoo.squidb.data;

import android.database.Cursor;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SquidDatabase {

    private ISQLiteDatabase database;

    public SquidDatabase() {
    }

    public abstract String getName();

    protected abstract Table[] getTables();

    protected abstract int getVersion();

    protected abstract boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract ISQLiteOpenHelper createOpenHelper(String databaseName,
            OpenHelperDelegate delegate, int version);

    /** Called by the open helper when the file is created or its version changes. */
    public class OpenHelperDelegate {

        private OpenHelperDelegate() {
        }

        public void onCreate(ISQLiteDatabase db) {
            // Only tables are created; SquiDB's delegate also creates views and indexes, then
            // calls onTablesCreated.
            for (Table table : getTables()) {
                StringBuilder sql = new StringBuilder();
                table.appendCreateTableSql(sql);
                db.execSQL(sql.toString());
            }
        }

        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
            // The boolean onUpgrade returns is dropped here, so false changes nothing; SquiDB
            // treats false as a failed migration and throws MigrationFailedException.
            SquidDatabase.this.onUpgrade(db, oldVersion, newVersion);
        }
    }

    protected final synchronized ISQLiteDatabase getDatabase() {
        if (database == null) {
            database = createOpenHelper(getName(), new OpenHelperDelegate(), getVersion()).openForWriting();
        }
        return database;
    }

    private Table getTable(Class<? extends TableModel> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass().equals(modelClass)) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass.getName());
    }

    public <TYPE extends TableModel> SquidCursor<TYPE> query(Class<TYPE> modelClass, Query query) {
        if (query.getTable() == null) {
            query.from(getTable(modelClass));
        }
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        query.appendToSqlBuilder(sql, args);
        Cursor cursor = getDatabase().rawQuery(sql.toString(), args.toArray());
        return new SquidCursor<>(cursor, query.getFields());
    }

    public <TYPE extends TableModel> TYPE fetchByCriterion(Class<TYPE> modelClass, Criterion criterion) {
        SquidCursor<TYPE> cursor = query(modelClass, Query.select().where(criterion).limit(1));
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            TYPE model = modelClass.newInstance();
            model.readPropertiesFromCursor(cursor);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    public boolean persistWithOnConflict(TableModel item, TableStatement.ConflictAlgorithm conflictAlgorithm) {
        Table table = getTable(item.getClass());
        String rowId = table.getRowIdProperty().getName();
        List<String> columns = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        ValuesStorage values = new MapValuesStorage();
        if (!item.isSaved()) {
            values.putAll(item.getDefaultValues());
        }
        if (item.getSetValues() != null) {
            values.putAll(item.getSetValues());
        }
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (!entry.getKey().equals(rowId)) {
                columns.add(entry.getKey());
                args.add(entry.getValue());
            }
        }
        StringBuilder sql = new StringBuilder();
        if (item.isSaved()) {
            if (columns.isEmpty()) {
                return true;
            }
            sql.append("UPDATE OR ").append(conflictAlgorithm.name()).append(' ').append(table.getName()).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
            }
            sql.append(" WHERE ").append(rowId).append(" = ?");
            args.add(item.getRowId());
            if (getDatabase().executeUpdateDelete(sql.toString(), args.toArray()) == 0) {
                return false;
            }
        } else {
            sql.append("INSERT OR ").append(conflictAlgorithm.name()).append(" INTO ").append(table.getName());
            if (columns.isEmpty()) {
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(" (").append(String.join(", ", columns)).append(") VALUES (");
                for (int i = 0; i < columns.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
            }
            long newRowId = getDatabase().executeInsert(sql.toString(), args.toArray());
            if (newRowId == -1) {
                return false;
            }
            item.setRowId(newRowId);
        }
        item.markSaved();
        return true;
    }

    public boolean delete(Class<? extends TableModel> modelClass, long id) {
        Table table = getTable(modelClass);
        String sql = "DELETE FROM " + table.getName() + " WHERE " + table.getRowIdProperty().getName() + " = ?";
        return getDatabase().executeUpdateDelete(sql, new Object[] { id }) > 0;
    }

    public int deleteAll(Class<? extends TableModel> modelClass) {
        return getDatabase().executeUpdateDelete("DELETE FROM " + getTable(modelClass).getName(), new Object[0]);
    }
}
