package format.epub.common.text.model;

/**
 * Turns a CSS length into pixels.
 */
public class LengthConverter {
    public static final byte UNIT_PIXEL = 0;
    public static final byte UNIT_POINT = 1;
    public static final byte UNIT_EM_100 = 2;
    public static final byte UNIT_EX_100 = 3;
    public static final byte UNIT_PERCENT = 4;

    /** A length: size in its unit (em and ex in hundredths). */
    public static class Length {
        public final short size;
        public final byte unit;

        public Length(short size, byte unit) {
            this.size = size;
            this.unit = unit;
        }
    }

    /**
     * feature 11 measures along the width (percent of the text width), 5 along the height.
     */
    public static int toPixels(Length length, LayoutMetrics metrics, int fontSize, int feature) {
        switch (length.unit) {
            case UNIT_POINT:
                return length.size * 4 / 3;
            case UNIT_EM_100:
                return (length.size * fontSize + 50) / 100;
            case UNIT_EX_100:
                return (length.size * fontSize / 2 + 50) / 100;
            case UNIT_PERCENT:
                return length.size * (feature == 5 ? metrics.height : metrics.width) / 100;
            default:
                return length.size;
        }
    }
}
