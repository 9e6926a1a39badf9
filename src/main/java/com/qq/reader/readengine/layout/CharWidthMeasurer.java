package com.qq.reader.readengine.layout;

import android.text.TextPaint;

public class CharWidthMeasurer {
    /**
     * A value of zero or less means not yet measured. Call reset after changing the paint size, or
     * old widths stay in use.
     */
    private float cachedCjkWidth;

    public float measureChar(char ch, TextPaint paint) {
        // Wide characters (except curly quotes and ellipsis) share the cached width of a CJK ideograph
        if (ch > 255 && ch != 8220 && ch != 8221 && ch != 8216 && ch != 8217 && ch != 8230) {
            if (this.cachedCjkWidth <= 0.0f) {
                this.cachedCjkWidth = paint.measureText("中");
            }
            return this.cachedCjkWidth;
        }
        return paint.measureText(new char[]{ch}, 0, 1);
    }

    public void reset() {
        this.cachedCjkWidth = -1.0f;
    }
}
