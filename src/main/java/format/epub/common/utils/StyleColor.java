/*
 * Keeps an RGB colour as three components from 0 to 255.
 */
package format.epub.common.utils;

/**
 * An opaque RGB colour.
 */
public class StyleColor {
    public final short red;
    public final short green;
    public final short blue;

    public StyleColor(int r, int g, int b) {
        red = (short) (r & 0xFF);
        green = (short) (g & 0xFF);
        blue = (short) (b & 0xFF);
    }

    public StyleColor(int rgb) {
        // 0x336699 gives 0x33, 0x66, 0x99; masking drops any high byte.
        this(rgb >> 16, rgb >> 8, rgb);
    }

    public int intValue() {
        return (red << 16) + (green << 8) + blue;
    }
}
