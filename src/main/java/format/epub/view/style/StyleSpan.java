/*
 * Gives block styles their top margin, computed from their CSS against the page metrics.
 */
package format.epub.view.style;

import format.epub.common.css.style.TextStyle;
import format.epub.common.text.model.LayoutMetrics;
import format.epub.view.StyleNode;

/**
 * A block style: its vertical margins.
 */
public abstract class StyleSpan extends ElementStyle {
    protected StyleSpan(StyleNode parent, TextStyle css) {
        super(parent, css);
    }

    public int getTopMargin(LayoutMetrics metrics) {
        // margin-top and padding-top are summed, e.g. 10 and 4 give 14.
        return length("margin-top", metrics, 5) + length("padding-top", metrics, 5);
    }
}
