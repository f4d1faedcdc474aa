/*
 * Sets a Bundle of extras on the given cursor through Cursor.setExtras.
 */
package sqlite;

import android.database.Cursor;
import android.os.Bundle;

public final class CursorExtras {

  public static void setExtras(Cursor cursor, Bundle extras) {
    cursor.setExtras(extras);
  }
}
