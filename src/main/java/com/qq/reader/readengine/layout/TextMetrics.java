/*
 * Turns a paint's font height (descent minus ascent) into line pitches for body lines, paragraph
 * ends and titles, and holds a shared on/off flag. The scales are static, so setSpacingStyle
 * changes every later measurement.
 */
package com.qq.reader.readengine.layout;

import android.graphics.Paint;

public class TextMetrics {
    public static float lineSpacingScale = 1.4f;
    private static boolean enabled = true;
    public static float paraSpacingScale = 2.1f;
    public static float titleSpacingScale = 3.25f;
    public static float defaultSpacingScale = 1.2f;

    /**
     * Example: ascent -28 and descent 7 give a height of 35, and at scale 1.4 the pitch is 49.
     */
    public static float lineHeight(Paint paint) {
        return (paint.descent() - paint.ascent()) * lineSpacingScale;
    }

    public static float defaultLineHeight(Paint paint) {
        // Uses the literal 1.2 rather than defaultSpacingScale, so reassigning that field has no
        // effect here.
        return (paint.descent() - paint.ascent()) * 1.2f;
    }

    public static float titleLineHeight(Paint paint) {
        return (paint.descent() - paint.ascent()) * paraSpacingScale;
    }

    /**
     * Sets populationSize on the paint for the measurement and then restores the previous size.
     */
    public static float lineHeightAtSize(Paint paint, float populationSize) {
        float originalSize = paint.getTextSize();
        paint.setTextSize(populationSize);
        float result = (paint.descent() - paint.ascent()) * titleSpacingScale;
        paint.setTextSize(originalSize);
        return result;
    }

    public static float defaultLineHeightAtSize(Paint paint, float populationSize) {
        float originalSize = paint.getTextSize();
        paint.setTextSize(populationSize);
        float result = (paint.descent() - paint.ascent()) * defaultSpacingScale;
        paint.setTextSize(originalSize);
        return result;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Style 0 is the tightest, 1 matches the initial values, and any other index, negative ones
     * included, selects the widest.
     */
    public static void setSpacingStyle(int index) {
        if (index == 0) {
            lineSpacingScale = 1.2f;
            paraSpacingScale = 1.8f;
            titleSpacingScale = 2.87f;
        } else if (index == 1) {
            lineSpacingScale = 1.4f;
            paraSpacingScale = 2.1f;
            titleSpacingScale = 3.25f;
        } else {
            lineSpacingScale = 1.7f;
            paraSpacingScale = 2.4f;
            titleSpacingScale = 3.62f;
        }
    }
}
