// Stand-in for SquiDB 3 (com.yahoo.squidb.data.ISQLiteDatabase): the SQLite database the
// SquidDatabase works on, with bound arguments.
package com.yahoo.squidb.data;

import android.database.Cursor;

public interface ISQLiteDatabase {

    void execSQL(String sql);

    Cursor rawQuery(String sql, Object[] bindArgs);

    long executeInsert(String sql, Object[] bindArgs);

    int executeUpdateDelete(String sql, Object[] bindArgs);
}
