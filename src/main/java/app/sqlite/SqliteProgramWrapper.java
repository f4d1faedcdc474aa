/*
 * Adapts Android's SQLiteProgram to the app's sqlite.SQLiteProgram interface by forwarding each
 * call unchanged to the wrapped program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

class SqliteProgramWrapper implements sqlite.SQLiteProgram {

    private final SQLiteProgram program;

    /**
     * The wrapper keeps no state of its own, so closing it closes the wrapped program.
     */
    SqliteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    /**
     * Bind indices are passed through as given, and SQLite numbers them from 1.
     */
    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }
}
