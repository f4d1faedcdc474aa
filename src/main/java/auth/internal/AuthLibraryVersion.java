/*
 * Looks up the firebase-auth library version and reports "-1" when the version is missing or given
 * as UNKNOWN.
 */
package auth.internal;

import android.text.TextUtils;

import com.google.android.gms.common.internal.LibraryVersion;

public final class AuthLibraryVersion {
  /**
   * Returns the version of the firebase-auth library.
   */
  static String getLibraryVersion() {
    return getVersion("firebase-auth");
  }

  private static String getVersion(String libraryName) {
    String version = LibraryVersion.getInstance().getVersion(libraryName);
    // For example, a null or empty lookup and the literal "UNKNOWN" both yield "-1"; any other
    // string is returned unchanged.
    return (TextUtils.isEmpty(version) || version.equals("UNKNOWN")) ? "-1" : version;
  }
}
