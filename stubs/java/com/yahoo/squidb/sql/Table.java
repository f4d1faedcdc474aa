// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.Table): a model's table, its columns and its
// CREATE TABLE statement.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class Table {

    private final Class<? extends TableModel> modelClass;
    // Kept as given: generated models fill the array after the table is built.
    private final Property<?>[] properties;
    private final String name;
    private final String tableConstraint;
    private Property.LongProperty rowIdProperty;

    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name,
            String tableConstraint) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
        this.tableConstraint = tableConstraint;
    }

    public String getName() {
        return name;
    }

    public Class<? extends TableModel> getModelClass() {
        return modelClass;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    public Property.LongProperty getRowIdProperty() {
        return rowIdProperty;
    }

    public void setRowIdProperty(Property.LongProperty rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    /** CREATE TABLE for the columns; a row id property named "rowid" is SQLite's own column. */
    public void appendCreateTableSql(StringBuilder sql) {
        sql.append("CREATE TABLE IF NOT EXISTS ").append(name).append('(');
        boolean first = true;
        for (Property<?> property : properties) {
            if (property == rowIdProperty && "rowid".equalsIgnoreCase(property.getName())) {
                continue;
            }
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(property.getName()).append(' ').append(property.getSqlType());
            if (property.getColumnDefinition() != null) {
                sql.append(' ').append(property.getColumnDefinition());
            }
        }
        if (tableConstraint != null) {
            sql.append(", ").append(tableConstraint);
        }
        sql.append(')');
    }
}
