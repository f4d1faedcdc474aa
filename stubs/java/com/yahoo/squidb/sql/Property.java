// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.Property and its LongProperty / StringProperty):
// a column of a model's table.
package com.yahoo.squidb.sql;

public abstract class Property<T> {

    public final TableModelName tableModelName;
    private final String name;
    private final String columnDefinition;

    protected Property(TableModelName tableModelName, String name, String columnDefinition) {
        this.tableModelName = tableModelName;
        this.name = name;
        this.columnDefinition = columnDefinition;
    }

    public String getName() {
        return name;
    }

    public String getColumnDefinition() {
        return columnDefinition;
    }

    /** The SQL type of the column, as CREATE TABLE writes it. */
    abstract String getSqlType();

    /**
     * eq(null) binds null to "= ?" here, which SQLite never matches; SquiDB turns eq(null) into IS
     * NULL.
     */
    public Criterion eq(Object value) {
        return new Criterion(name + " = ?", value);
    }

    public static class LongProperty extends Property<Long> {

        public LongProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public LongProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        String getSqlType() {
            return "INTEGER";
        }
    }

    public static class StringProperty extends Property<String> {

        public StringProperty(TableModelName tableModelName, String name) {
            this(tableModelName, name, null);
        }

        public StringProperty(TableModelName tableModelName, String name, String columnDefinition) {
            super(tableModelName, name, columnDefinition);
        }

        @Override
        String getSqlType() {
            return "TEXT";
        }
    }
}
