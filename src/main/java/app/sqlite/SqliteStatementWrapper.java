/*
 * Extends the program adapter with the statement-only execute and query calls of Android's
 * SQLiteStatement.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;


class SqliteStatementWrapper extends SqliteProgramWrapper implements sqlite.SQLiteStatement {

    private final SQLiteStatement statement;

    /**
     * The statement is kept a second time under its own type so that the execute methods can call
     * it; bind and close go through the superclass.
     */
    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
