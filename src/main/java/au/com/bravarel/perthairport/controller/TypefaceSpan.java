/*
 * Text span that draws and measures its text with a given Typeface; BaseFragment applies it to
 * menu titles.
 */
package au.com.bravarel.perthairport.controller;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    TypefaceSpan(Typeface typeface) {
        super();
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Setting the typeface in both the draw and the measure pass keeps measured widths in step
        // with what is drawn; the OR keeps the existing paint flags and adds subpixel positioning.
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
