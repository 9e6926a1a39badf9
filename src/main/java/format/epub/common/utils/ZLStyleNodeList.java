package format.epub.common.utils;

import format.epub.view.ParagraphCursor;
import format.epub.view.RangeNode;
import format.epub.view.style.BlockStyleNode;

import java.util.ArrayList;

/**
 * The block ranges of one page, outer blocks before the blocks inside them.
 */
public class ZLStyleNodeList extends ArrayList<RangeNode> {
    /** The innermost range (along each chain of same-level blocks) holding the place, or null. */
    public RangeNode searchNode(ParagraphCursor cursor) {
        for (int i = size() - 1; i >= 0; i--) {
            for (RangeNode node = get(i); node != null; node = node.next) {
                if (node.start.compareTo(cursor) <= 0 && (!node.isClosed() || node.end.compareTo(cursor) > 0)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** The last range whose style has the range id, or null. */
    public RangeNode getRightNode(int rangeId) {
        RangeNode found = null;
        for (RangeNode first : this) {
            for (RangeNode node = first; node != null; node = node.next) {
                if (node.style instanceof BlockStyleNode && ((BlockStyleNode) node.style).getRangeId() == rangeId) {
                    found = node;
                }
            }
        }
        return found;
    }
}
