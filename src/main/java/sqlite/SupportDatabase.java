package sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * Closeable, so an open database can be managed with try-with-resources.
 */
public interface SupportDatabase extends Closeable {
  /**
   * Starts a transaction.
   *
   * @see #setTransactionSuccessful
   * @see #endTransaction
   */
  void beginTransaction();

  /**
   * End a transaction.
   *
   * @see #beginTransaction
   * @see #setTransactionSuccessful
   */
  void endTransaction();

  /**
   * Marks the current transaction as successful.
   *
   * <pre>
   * db.beginTransaction();
   * try {
   *     ...
   *     db.setTransactionSuccessful();
   * } finally {
   *     db.endTransaction();
   * }
   * </pre>
   */
  void setTransactionSuccessful();

  /**
   * Runs the provided SQL and returns a cursor over the result set.
   *
   * @param sql the SQL query.
   *
   * @return A {@link Cursor} over the result set.
   */
  Cursor rawQuery(String sql);

  /**
   * Runs the provided query and returns a cursor over the result set.
   *
   * @param query the query.
   * @param cancellationSignal A signal to cancel the operation in progress, or null if none.
   *
   * @return A {@link Cursor} over the result set.
   */
  Cursor query(Query query, CancellationSignal cancellationSignal);

  /**
   * Runs the provided query and returns a cursor over the result set.
   *
   * @param query the query.
   *
   * @return A {@link Cursor} over the result set.
   */
  Cursor queryWithArgs(Query query);

  /**
   * Execute a single SQL statement that is not a query. For example, CREATE TABLE, DELTE, INSERT,
   * etc.
   *
   * @throws SQLException If the statement cannot be executed
   */
  void execSQL(String sql) throws SQLException;

  /**
   * Return true if the the database is in a transaction.
   *
   * @return True if the database is in a transaction.
   *
   * @see #beginTransaction
   */
  boolean inTransaction();

  /**
   * File path of the open database.
   */
  String getPath();

  /**
   * Report whether the database is open.
   */
  boolean isOpen();

  /**
   * Like execSQL, but each binds element fills the next ? placeholder in order.
   * SimpleQuery.bindAll shows the supported value types.
   */
  void execSQLWithArgs(String sql, Object[] binds) throws SQLException;

  /**
   * Temporarily end the transaction to let other threads run.
   */
  void yieldIfContended();

  /**
   * Return true if the database is opened as read only.
   *
   * @return True if database is opened as read only.
   */
  boolean isReadOnly();

  /**
   * Return the databases attached to this connection, as pairs of strings.
   */
  List<Pair<String, String>> getAttachedDbs();

  /**
   * Compile sql once so it can be bound and run many times. The returned statement is Closeable
   * and must be closed by the caller.
   */
  SQLiteStatement compileStatement(String sql);
}
