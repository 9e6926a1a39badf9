package format.epub.common.utils;

/**
 * Packs a place in an EPUB book into one long: the page (chapter file) index in the top 16 bits,
 * then 20 bits of paragraph index, 20 bits of column (element) index and 8 bits of char index.
 */
public final class PositionCodec {
    private static final int PAGE_SHIFT = 48;
    private static final int PARAGRAPH_SHIFT = 28;
    private static final int COLUMN_SHIFT = 8;
    private static final long PAGE_MASK = 0xFFFFL;
    private static final long PARAGRAPH_MASK = 0xFFFFFL;
    private static final long COLUMN_MASK = 0xFFFFFL;
    private static final long CHAR_MASK = 0xFFL;

    private PositionCodec() {
    }

    public static long pack(int pageIndex, int paragraphIndex, int columnIndex, int charIndex) {
        return ((pageIndex & PAGE_MASK) << PAGE_SHIFT)
                | ((paragraphIndex & PARAGRAPH_MASK) << PARAGRAPH_SHIFT)
                | ((columnIndex & COLUMN_MASK) << COLUMN_SHIFT)
                | (charIndex & CHAR_MASK);
    }

    public static int unpackPageIndex(long position) {
        return (int) ((position >>> PAGE_SHIFT) & PAGE_MASK);
    }

    public static int unpackParagraphIndex(long position) {
        return (int) ((position >>> PARAGRAPH_SHIFT) & PARAGRAPH_MASK);
    }

    public static int unpackColumnIndex(long position) {
        return (int) ((position >>> COLUMN_SHIFT) & COLUMN_MASK);
    }

    public static int unpackCharIndex(long position) {
        return (int) (position & CHAR_MASK);
    }
}
