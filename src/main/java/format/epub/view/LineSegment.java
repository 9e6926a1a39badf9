/*
 * Records one laid-out element of a line: the element and its style, the box it was drawn in, its
 * text position, and a packed place that getElementIndex and getCharIndex decode through
 * EpubUtils. The constructor fixes everything about the drawing; kind and the line and paragraph
 * flags start at 0 or false and are filled in afterwards through their setters.
 */
package format.epub.view;

import com.qq.reader.readengine.kernel.TextPosition;

import format.epub.common.utils.EpubUtils;

/**
 * One element of a line as it is drawn: the element, its style, its box on the page, and where
 * it stands in the book (position: its start; place: the element and character the line starts
 * it at).
 */
public class LineSegment {
    public final TextPosition position;
    public final int charCount;
    public final boolean hyphenated;
    public final boolean segmentStart;
    public final StyleNode style;
    public final ParagraphElement element;
    /**
     * The box on the page is final, as passed to the constructor, so moving a segment means
     * building a new one.
     */
    private final float left;
    private final float right;
    private final float top;
    private final float bottom;
    /**
     * Element and character index combined in one long and read back only through EpubUtils, so
     * both getters depend on the packing the layout used when it built the segment.
     */
    private final long place;
    /**
     * Not part of the constructor; each keeps its default until the code building the line calls
     * the matching setter.
     */
    private int kind;
    private int lineFlag;
    private boolean lastInLine;
    private boolean lastInParagraph;
    private boolean paragraphEnd;

    public LineSegment(TextPosition position, int charCount, boolean hyphenated, boolean segmentStart,
                       StyleNode style, ParagraphElement element, float left, float right, float top,
                       float bottom, long place) {
        this.position = position;
        this.charCount = charCount;
        this.hyphenated = hyphenated;
        this.segmentStart = segmentStart;
        this.style = style;
        this.element = element;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.place = place;
    }

    public float getLeft() { return left; }
    public float getRight() { return right; }
    public float getTop() { return top; }
    public float getBottom() { return bottom; }
    public int getElementIndex() { return EpubUtils.getElementIndex(place); }
    public int getCharIndex() { return EpubUtils.getCharIndex(place); }
    public void setKind(int kind) { this.kind = kind; }
    public int getKind() { return kind; }
    public void setLineFlag(int lineFlag) { this.lineFlag = lineFlag; }
    public void setLastInLine(boolean lastInLine) { this.lastInLine = lastInLine; }
    public void setLastInParagraph(boolean lastInParagraph) { this.lastInParagraph = lastInParagraph; }
    public void setParagraphEnd(boolean paragraphEnd) { this.paragraphEnd = paragraphEnd; }
}
