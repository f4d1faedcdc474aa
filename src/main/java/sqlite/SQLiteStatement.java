package sqlite;

/**
 * Arguments are bound through the inherited bind methods before either execute call.
 */
public interface SQLiteStatement extends SQLiteProgram {
  /**
   * Execute this SQL statement and return its long result.
   */
  long simpleQueryForLong();

  /**
   * Execute this insert statement and return the row ID of the inserted row.
   */
  long executeInsert();

  /**
   * Execute this update or delete statement.
   */
  int executeUpdateDelete();
}
