package format.epub.view;

/**
 * A word of a paragraph: length characters of data from offset. Justification may narrow it
 * (adjusted: drawn width and the offset it is drawn at inside its room).
 */
public class TextWord extends ParagraphElement {
    public final char[] data;
    public final int offset;
    public final int length;
    /** Where the word starts among the paragraph's characters. */
    public final int paragraphOffset;
    private boolean adjusted;
    private float width;
    private float drawOffset;

    public TextWord(char[] data, int offset, int length, int paragraphOffset) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.paragraphOffset = paragraphOffset;
    }

    public char getChar() {
        return data.length > offset ? data[offset] : '\uffff';
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getOffset() {
        return drawOffset;
    }

    public void setOffset(float offset) {
        this.drawOffset = offset;
    }

    @Override
    public String toString() {
        return new String(data, offset, Math.min(length, data.length - offset));
    }
}
