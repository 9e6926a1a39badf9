package format.epub.view.style;

import format.epub.view.StyleData;
import format.epub.view.StyleNode;

/**
 * An inline style (b, i, a, sup ...) as its StyleEntry gives it, with the data its start carried
 * (a hyperlink).
 */
public class InlineStyleNode extends StyleNode {
    private final StyleEntry entry;
    public final StyleData data;

    public InlineStyleNode(StyleNode parent, StyleEntry entry, StyleData data) {
        super(parent, entry.textStyle);
        this.entry = entry;
        this.data = data;
    }

    public StyleEntry getStyleEntry() {
        return entry;
    }

    /** The link this style or an outer one opened, or null. */
    public static StyleData findData(StyleNode node) {
        for (; node != null; node = node.parent) {
            if (node instanceof InlineStyleNode && ((InlineStyleNode) node).data != null) {
                return ((InlineStyleNode) node).data;
            }
        }
        return null;
    }
}
