package format.epub.common.utils;

public class ColorUtils {
    /** The colour as an opaque ARGB int for a Paint; black for null. */
    public static int toPaintColor(StyleColor color) {
        return color == null ? 0xFF000000 : 0xFF000000 | color.intValue();
    }
}
