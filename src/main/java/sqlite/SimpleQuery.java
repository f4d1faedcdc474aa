/*
 * A Query made of a SQL string and an optional array of arguments. bindTo binds the arguments to
 * the program's 1-based parameter slots in array order, picking a bind method from each argument's
 * runtime type.
 */
package sqlite;

public final class SimpleQuery implements Query {

  private final String sql;
  private final Object[] bindArgs;

  /**
   * Leaves bindArgs null, so bindTo binds nothing.
   */
  public SimpleQuery(String sql) {
    this(sql, null);
  }

  public SimpleQuery(String sql, Object[] bindArgs) {
    this.sql = sql;
    this.bindArgs = bindArgs;
  }

  /**
   * Float widens to double; Long, Integer, Short and Byte all bind as long; Boolean binds as 1 or
   * 0. Any other type, such as Character, throws IllegalArgumentException naming the value and
   * index.
   */
  private static void bindArgument(SQLiteProgram program, int index, Object argument) {

    if (argument == null) {
      program.bindNull(index);
    } else if (argument instanceof byte[]) {
      program.bindBlob(index, (byte[]) argument);
    } else if (argument instanceof Float) {
      program.bindDouble(index, (Float) argument);
    } else if (argument instanceof Double) {
      program.bindDouble(index, (Double) argument);
    } else if (argument instanceof Long) {
      program.bindLong(index, (Long) argument);
    } else if (argument instanceof Integer) {
      program.bindLong(index, (Integer) argument);
    } else if (argument instanceof Short) {
      program.bindLong(index, (Short) argument);
    } else if (argument instanceof Byte) {
      program.bindLong(index, (Byte) argument);
    } else if (argument instanceof String) {
      program.bindString(index, (String) argument);
    } else if (argument instanceof Boolean) {
      boolean bool = (Boolean) argument;
      program.bindLong(index, bool ? 1 : 0);
    } else {
      throw new IllegalArgumentException("Cannot bind "
          + argument
          + " at index "
          + index
          + " Supported types: null, byte[], float, double, long, int, short, byte,"
          + " string");
    }
  }

  /**
   * A null array binds nothing. Element 0 goes to parameter 1, so arguments {"x", 5} bind string x
   * at 1 and long 5 at 2.
   */
  public static void bindAll(SQLiteProgram program, Object[] bindArgs) {

    if (bindArgs == null) {
      return;
    }

    final int count = bindArgs.length;

    for (int i = 0; i < count; i++) {
      Object arg = bindArgs[i];
      bindArgument(program, i + 1, arg);
    }
  }

  @Override public void bindTo(SQLiteProgram statement) {
    bindAll(statement, bindArgs);
  }

  @Override public String getSql() {
    return sql;
  }
}
