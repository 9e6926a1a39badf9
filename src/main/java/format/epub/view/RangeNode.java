package format.epub.view;

import format.epub.common.text.model.TextStyleElement;

/**
 * A block style's stretch of a page: from start to end (once closed), the style it gives, and
 * its place among the page's blocks (parent, and the blocks before and after it at its level).
 */
public class RangeNode {
    public final ParagraphCursor start = new ParagraphCursor();
    public final ParagraphCursor end = new ParagraphCursor();
    public StyleNode style;
    public TextStyleElement model;
    public RangeNode next;
    public RangeNode previous;
    public RangeNode parent;
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public TextStyleElement getModel() {
        return model;
    }

}
