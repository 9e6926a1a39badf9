/*
 * Mutable position in a text, given by chapter, paragraph and character offset, plus the length of
 * the span it covers.
 */
package format.epub.common.text.model;

/**
 * Text position; equality and hash code ignore the length.
 */
public final class TextPosition {
    public int chapter;
    public int paragraph;
    public int offset;
    public int length;

    public TextPosition(int chapter, int paragraph, int offset, int length) {
        this.chapter = chapter;
        this.paragraph = paragraph;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TextPosition)) return false;
        TextPosition p = (TextPosition)o;
        return chapter == p.chapter
            && paragraph == p.paragraph
            && offset == p.offset;
    }

    @Override
    public int hashCode() {
        // Mixes the three compared fields with a factor of 13. For chapter 1, paragraph 2 and
        // offset 3 this gives 1 + 13*(3 + 13*2) = 1 + 13*29 = 378, so equal positions always hash
        // alike.
        return chapter + 13*(offset + 13*paragraph);
    }
}
