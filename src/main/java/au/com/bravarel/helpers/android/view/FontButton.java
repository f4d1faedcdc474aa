/*
 * A button that hands its layout attributes to FontHelper while being constructed and passes
 * Fontable.setFont calls on to FontHelper.applyFont.
 */
package au.com.bravarel.helpers.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import fonts.FontHelper;
import fonts.Fontable;

public class FontButton extends AppCompatButton implements Fontable {

    /**
     * This is the only constructor, so the view can be inflated from layout XML but cannot be
     * built in code from a Context alone.
     */
    public FontButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public void applyFontAttributes(final AttributeSet attrs) {
        FontHelper.applyFontFromAttributes(this, attrs);
    }

    @Override
    public void setFont(final String fontFile) {
        FontHelper.applyFont(this, fontFile);
    }
}
