/*
 * Blends two ARGB colours channel by channel, so a fraction between 0 and 1 gives a colour between
 * the start and end colours.
 */
package com.qq.reader.common.widget.magicindicator.buildins;

public class ColorUtils {

    public static int evaluateColor(float fraction, int startValue, int endValue) {
        // The & 0xff mask removes the sign extension that >> adds when alpha is above 127.
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;
        
        // Each channel is its start value plus the truncated fraction of the difference. Fraction
        // 0.5 from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F, and fraction 0 or 1 returns exactly
        // the start or end colour.
        return (startA + (int) (fraction * (endA - startA))) << 24
                | (startR + (int) (fraction * (endR - startR))) << 16
                | (startG + (int) (fraction * (endG - startG))) << 8
                | (startB + (int) (fraction * (endB - startB)));
    }
}
