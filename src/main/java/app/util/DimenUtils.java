/*
 * Static helpers that turn dp or sp values into whole pixels using the given resources' display
 * metrics, or read a dimension resource as a pixel size.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dimensions to pixels for the current display.
 */
public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dpToPx(float dp, Resources resources) {
        // The result is rounded to the nearest pixel, so 1.5 dp at density 1.5 gives 2.25 and
        // becomes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static int spToPx(float sp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics()));
    }

    public static int getDimenPixels(int dimenRes, Context context) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
