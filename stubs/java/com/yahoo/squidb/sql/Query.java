// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.Query): a SELECT over one table.
package com.yahoo.squidb.sql;

import java.util.Arrays;
import java.util.List;

public class Query {

    private final List<Property<?>> fields;
    private Table table;
    private Criterion criterion;
    private int limit = -1;

    private Query(Property<?>... fields) {
        this.fields = Arrays.asList(fields);
    }

    public static Query select(Property<?>... fields) {
        return new Query(fields);
    }

    public Query from(Table table) {
        this.table = table;
        return this;
    }

    /**
     * A second where() replaces the first here; SquiDB's Query keeps each criterion and joins them
     * with AND.
     */
    public Query where(Criterion criterion) {
        this.criterion = criterion;
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Table getTable() {
        return table;
    }

    /** The columns read: those given to select(), or else all of the table's. */
    public List<Property<?>> getFields() {
        return fields.isEmpty() ? Arrays.asList(table.getProperties()) : fields;
    }

    public void appendToSqlBuilder(StringBuilder sql, List<Object> args) {
        sql.append("SELECT ");
        List<Property<?>> columns = getFields();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).getName());
        }
        sql.append(" FROM ").append(table.getName());
        if (criterion != null) {
            sql.append(" WHERE ");
            criterion.appendToSqlBuilder(sql, args);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
    }
}
