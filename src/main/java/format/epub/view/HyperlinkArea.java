package format.epub.view;

import android.graphics.RectF;

/**
 * The drawn place of a linked element.
 */
public class HyperlinkArea extends ElementArea {
    public final HyperlinkInfo hyperlink;

    public HyperlinkArea(RectF bounds, ParagraphElement element, HyperlinkInfo hyperlink) {
        super(bounds, element);
        this.hyperlink = hyperlink;
    }
}
