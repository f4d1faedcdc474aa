/*
 * Reads the user's locale list from a Configuration on every Android version.
 */
package app.compat;

import android.content.res.Configuration;
import android.os.Build;

import androidx.core.os.LocaleListCompat;

public final class LocaleListHelper {

    public static LocaleListCompat fromConfiguration(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleListCompat.wrap(configuration.getLocales());
        }
        // Before Android N the configuration holds a single locale, so the list has one entry.
        return LocaleListCompat.create(configuration.locale);
    }
}
