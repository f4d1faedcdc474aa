package display;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the screen the resources describe.
 */
public class DisplayUtil {

    /**
     * Multiplies by the display density: 16 dp on a 2.0-density screen gives 32 px.
     */
    public static float dpToPx(final float dp, final Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dpToPx(final float dp, final Context context) {
        return dpToPx(dp, context.getResources());
    }
}
