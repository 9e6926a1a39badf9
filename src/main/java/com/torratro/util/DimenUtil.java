/*
 * Converts dp to pixels with the context's display metrics, and DimenResolver rounds Converter's
 * float result to a whole pixel.
 */
package com.torratro.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixels on the screen of a context.
 */
public class DimenUtil {

    public static class DimenResolver {
        public static int dpToPx(Context context, float dp) {
            // Math.round gives the nearest int, so 4 dp at a density of 2.65 is 10.6 px and
            // becomes 11.
            return Math.round(Converter.toPixels(context, dp));
        }
    }

    public static class Converter {
        public static float toPixels(Context context, float dp) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
