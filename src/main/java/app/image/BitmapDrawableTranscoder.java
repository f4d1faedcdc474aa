package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import l3.j_2;

import o2.h_2;

import r2.v_2;

import y2.b0_2;

/**
 * Wraps a decoded bitmap resource as a BitmapDrawable tied to the given Resources.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = j_2.d(resources);
    }

    @Override
    public v_2<BitmapDrawable> transcode(v_2<Bitmap> bitmap, h_2 options) {
        return b0_2.f(this.resources, bitmap);
    }
}
