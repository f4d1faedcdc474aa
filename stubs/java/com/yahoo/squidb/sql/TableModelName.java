// Stand-in for SquiDB 3 (com.yahoo.squidb.sql.TableModelName): a model class and its table's name.
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

public class TableModelName {

    public final Class<? extends TableModel> modelClass;
    public final String tableName;

    public TableModelName(Class<? extends TableModel> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.tableName = tableName;
    }
}
