package format.epub.view;

import android.graphics.RectF;

/**
 * Where an element was drawn on the page, to be found again by a tap.
 */
public class ElementArea {
    public final RectF bounds;
    public final ParagraphElement element;

    public ElementArea(RectF bounds, ParagraphElement element) {
        this.bounds = bounds;
        this.element = element;
    }
}
