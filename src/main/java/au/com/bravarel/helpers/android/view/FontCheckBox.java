package au.com.bravarel.helpers.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import fonts.FontHelper;
import fonts.Fontable;

/**
 * Check box that takes its typeface from layout attributes when inflated and can have it changed
 * later through Fontable.
 */
public class FontCheckBox extends AppCompatCheckBox implements Fontable {

    /**
     * Layout attributes are applied straight after super, so an inflated check box already has its
     * typeface.
     */
    public FontCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    /**
     * Applies whatever font the given attributes name; the constructor runs it once.
     */
    public void applyFontAttributes(final AttributeSet attrs) {
        FontHelper.applyFontFromAttributes(this, attrs);
    }

    @Override
    public void setFont(final String fontFile) {
        // Overrides the font that came from the layout attributes.
        FontHelper.applyFont(this, fontFile);
    }
}
