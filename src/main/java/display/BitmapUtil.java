package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for map markers and scaled images.
 */
public class BitmapUtil {

    /**
     * Draws the drawable stretched over a new width x height bitmap.
     */
    public static Bitmap fromDrawable(final Drawable drawable, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A drawable paints into its bounds, so these must be set before draw to stretch it over
        // the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * filter true smooths with bilinear filtering; false picks the nearest pixels.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, final int width, final int height, final boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
