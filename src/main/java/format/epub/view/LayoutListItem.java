/*
 * Element list tied to one Layout. Its equals compares only the layout, by identity, and ignores
 * the list and first index.
 */
package format.epub.view;

import java.util.List;

public class LayoutListItem extends ElementList {
    public final Layout layout;

    LayoutListItem(Layout layout, List<ViewElement> list, int firstItemIndex) {
        super(list, firstItemIndex);
        this.layout = layout;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof LayoutListItem) && (this.layout == ((LayoutListItem) o).layout);
    }
}
