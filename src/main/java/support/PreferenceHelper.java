package support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one holder of its SharedPreferences. App calls init(Context) at start; the static
 * getPreferences() then serves the stores that have no context of their own (AuthPrefs,
 * RecentSearches). All members open the app's default preferences file, so a value written under
 * one of them is read under any other.
 */
public class PreferenceHelper {

  private static Context appContext;

  public static void init(final Context context) {
    // The application context, so the static field holds no activity.
    appContext = context.getApplicationContext();
  }

  /**
   * Needs init to have run first; until then appContext is null.
   */
  public static SharedPreferences getPreferences() {
    return getPreferences(appContext);
  }

  public static SharedPreferences getPreferences(final Context context) {
    return getDefaultPreferences(context);
  }

  /**
   * The same file as getPreferences, so each sees the other's values.
   */
  public static SharedPreferences getDefaultPreferences(final Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
