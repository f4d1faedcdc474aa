package fonts;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies fonts from the assets to text views through FontManager.
 */
public class FontHelper {

    /**
     * Uses the font file given by the view's "font" attribute, else the app's default font. Views
     * made before FontManager.init keep the platform font.
     */
    public static void applyFontFromAttributes(final TextView view, final AttributeSet attrs) {
        final FontManager manager = FontManager.getInstance();
        if (manager == null) {
            return;
        }
        // With no attribute set, or no "font" attribute, the default font is used. The attribute
        // is read without a namespace.
        final String fontFile = (attrs != null) ? attrs.getAttributeValue(null, "font") : null;
        applyFont(view, (fontFile != null) ? fontFile : manager.getDefaultFont());
    }

    /**
     * An unknown font file leaves the view's typeface as it is.
     */
    public static void applyFont(final TextView view, final String fontFile) {
        final FontManager manager = FontManager.getInstance();
        // Checked again here because applyFont can be called directly, before init.
        final Typeface typeface = (manager != null) ? manager.getTypeface(fontFile) : null;
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
