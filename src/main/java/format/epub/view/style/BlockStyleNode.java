package format.epub.view.style;

import format.epub.common.text.model.LayoutMetrics;
import format.epub.common.text.model.TextStyleElement;
import format.epub.view.StyleNode;

/**
 * The style of an XHTML block (its TextStyleElement) on a page, resolved against the page's
 * metrics: its margins before and after in pixels, and an id among the page's blocks.
 */
public class BlockStyleNode extends StyleSpan {
    private static int nextRangeId = 1;
    private final TextStyleElement model;
    private final int rangeId;
    private int marginBefore;
    private int marginAfter;

    public BlockStyleNode(StyleNode parent, TextStyleElement model) {
        super(parent, model.style);
        this.model = model;
        synchronized (BlockStyleNode.class) {
            this.rangeId = nextRangeId++;
        }
    }

    public void resolve(LayoutMetrics metrics) {
        marginBefore = model.isContinued() ? 0 : getTopMargin(metrics);
        marginAfter = model.isEnded() ? length("margin-bottom", metrics, 5) + length("padding-bottom", metrics, 5) : 0;
    }

    /** A block going on from an earlier paragraph: its own and its outer blocks' top margins are spent. */
    public boolean isMarginReset() {
        return model.isContinued();
    }

    public int getRangeId() {
        return rangeId;
    }

    public TextStyleElement getModel() {
        return model;
    }

    @Override
    public int getMarginBefore() {
        return marginBefore;
    }

    @Override
    public int getMarginAfter() {
        return marginAfter;
    }

    @Override
    public int getSpaceAfter(LayoutMetrics metrics) {
        return marginAfter;
    }
}
