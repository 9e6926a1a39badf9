/*
 * Holds the page box of one laid-out glyph or element, the text positions at its start and end,
 * and first and last flags. Everything but the element is set through setters after construction,
 * so a fresh area reads as a zero box with null positions.
 */
package format.epub.view;

import com.qq.reader.readengine.kernel.TextPosition;

/**
 * The area one laid-out glyph or element takes on a page, with the text positions it covers.
 */
public class TextElementArea {
    private float left;
    private float right;
    private float top;
    private float bottom;
    /**
     * Kept as Object; getElement hands it back untyped.
     */
    private Object element;
    private TextPosition startPosition;
    private TextPosition endPosition;
    /**
     * Both start false and change only through setFirst and setLast.
     */
    private boolean first;
    private boolean last;

    public TextElementArea() {
    }

    public TextElementArea(Object element) {
        this.element = element;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public Object getElement() {
        return element;
    }

    public void setStartPosition(TextPosition startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(TextPosition endPosition) {
        this.endPosition = endPosition;
    }

    public TextPosition getEndPosition() {
        return endPosition;
    }

    /**
     * Where the area's text starts in the book.
     */
    public TextPosition getElementPosition() {
        // Returns what setStartPosition stored, null until it is called.
        return startPosition;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
