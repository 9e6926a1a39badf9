package format.epub.common.utils;

/**
 * A place in an EPUB packed into one long: the chapter file's index, the paragraph, the element
 * within the paragraph and the character within the element (see PackedInts for the ranges).
 */
public class EpubUtils {
    public static long encodePosition(int chapter, int paragraph, int element, int charIndex) {
        return PackedInts.pack(chapter, paragraph, element, charIndex);
    }

    public static int getChapterIndex(long position) {
        return PackedInts.getFirst(position);
    }

    public static int getParagraphIndex(long position) {
        return PackedInts.getSecond(position);
    }

    public static int getElementIndex(long position) {
        return PackedInts.getThird(position);
    }

    public static int getCharIndex(long position) {
        return PackedInts.getFourth(position);
    }
}
