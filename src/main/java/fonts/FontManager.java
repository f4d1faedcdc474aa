package fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once each and keeps the app's default font. App calls
 * init at start; until then getInstance returns null.
 */
public class FontManager {

    /**
     * Set only by init. A second init replaces it, cache included.
     */
    private static FontManager instance;

    private final AssetManager assets;
    /**
     * Misses are cached too: a font that is not found is stored as null, so the assets are
     * searched once per name.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private String defaultFont;

    private FontManager(final AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Keeps the application's assets, so no activity is held by the static instance.
     */
    public static void init(final Context context) {
        instance = new FontManager(context.getApplicationContext().getAssets());
    }

    public static FontManager getInstance() {
        return instance;
    }

    public void setDefaultFont(final String fontFile) {
        defaultFont = fontFile;
    }

    public String getDefaultFont() {
        return defaultFont;
    }

    /**
     * A name without extension, such as "fonts/Archia-Light", is taken as its ".otf" file. Returns
     * null when the assets hold no such font.
     */
    public synchronized Typeface getTypeface(final String fontFile) {
        if (fontFile == null) {
            return null;
        }
        // containsKey rather than get, so a cached null is not looked up again. The synchronized
        // method guards this HashMap.
        if (!typefaces.containsKey(fontFile)) {
            // An existing asset, or any name with a dot, is used as given. Otherwise
            // "fonts/Archia-Light" becomes "fonts/Archia-Light.otf".
            final String path = (!hasAsset(fontFile) && !fontFile.contains(".")) ? fontFile + ".otf" : fontFile;
            typefaces.put(fontFile, hasAsset(path) ? Typeface.createFromAsset(assets, path) : null);
        }
        return typefaces.get(fontFile);
    }

    private boolean hasAsset(final String path) {
        // Opens the asset only to test that it exists. Any IOException counts as absent.
        try (InputStream ignored = assets.open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
