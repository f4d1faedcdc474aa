package support;

import android.content.Context;
import android.util.Log;

import app.util.JsonPathReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the app's theme (name and colours, such as "primaryColor": "#FFFFFF") from a JSON file in
 * the assets. App loads "theme.json" at start.
 */
public final class ThemeLoader {

    private ThemeLoader() {
    }

    /**
     * Returns the theme's values by name, or null when the asset is missing or is not a JSON
     * object.
     */
    public static Map<String, Object> load(final Context context, final String assetName) {
        // try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (InputStream stream = context.getAssets().open(assetName)) {
            return JsonPathReader.readJsonObject(stream);
        } catch (IOException e) {
            Log.w("ThemeLoader", "No theme in " + assetName, e);
            return null;
        }
    }
}
