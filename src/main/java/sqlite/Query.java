package sqlite;

/**
 * The values bound by bindTo must match the order of the ? placeholders in getSql.
 */
public interface Query {

  /**
   * Bind arguments to a query.
   */
  void bindTo(SQLiteProgram program);

  /**
   * Get the SQL string query.
   *
   * @return the SQL string to be represented
   */
  String getSql();
}
