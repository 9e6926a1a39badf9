package format.epub.view.style;

import android.graphics.RectF;

import format.epub.common.css.style.TextStyle;
import format.epub.view.StyleNode;

/**
 * A style that covers a stretch of the page: the box its text takes there.
 */
public abstract class ElementStyle extends StyleNode {
    private RectF bounds;

    protected ElementStyle(StyleNode parent, TextStyle css) {
        super(parent, css);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        if (bounds != null) {
            addSelectionRect(bounds);
        }
    }

    /** Widens the box to take in the rectangle. */
    public void addSelectionRect(RectF rect) {
        if (bounds == null) {
            bounds = new RectF(rect);
        } else {
            bounds.union(rect);
        }
    }
}
