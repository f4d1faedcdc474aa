/*
 * Static accessors over shared preferences for the user id, email, push token and an auth token.
 * Storing the auth token also records the current time. Reading the token checks that time first,
 * so a token older than 24 hours reads as null.
 */
package preferences;

import java.util.Calendar;

import support.PreferenceHelper;

public class AuthPrefs extends PreferenceHelper {

  public static String getAuthToken() {

    if (!isAuthTokenValid()) {
      return null;
    }

    return getPreferences().getString("firebase_auth_token", null);
  }

  public static String getPushToken() {
    return getPreferences().getString("firebase_push_token", null);
  }

  public static String getUserId() {
    return getPreferences().getString("user_id", null);
  }

  /**
   * A token saved at 09:00 yesterday gets a deadline of 09:00 today. At 08:59 the deadline is
   * still after now, so the token is valid; from 09:00 on it is not.
   */
  public static boolean isAuthTokenValid() {

    long timeInMillis = getPreferences().getLong("firebase_auth_date", 0L);

    // Invalidate token if it was never set, an impossible date in the past.
    if (timeInMillis == 0L) {
      return false;
    }

    Calendar now = Calendar.getInstance();
    Calendar authDate = Calendar.getInstance();

    authDate.setTimeInMillis(timeInMillis);
    authDate.add(Calendar.HOUR, 24);

    return authDate.after(now);
  }

  public static boolean isSignedIn() {
    // A user id and an auth token that has not yet expired.
    return getUserId() != null && getAuthToken() != null;
  }

  /**
   * The token and its timestamp are written through one editor, so they are saved together.
   * apply() persists them asynchronously.
   */
  public static void setAuthToken(final String authToken) {
    getPreferences().edit()
        .putString("firebase_auth_token", authToken)
        .putLong("firebase_auth_date", System.currentTimeMillis())
        .apply();
  }

  public static void setPushToken(final String pushToken) {
    getPreferences().edit()
        .putString("firebase_push_token", pushToken)
        .apply();
  }

  public static void setUserEmail(final String email) {
    getPreferences().edit().putString("user_email", email).apply();
  }

  public static void setUserId(final String userId) {
    getPreferences().edit().putString("user_id", userId).apply();
  }
}
