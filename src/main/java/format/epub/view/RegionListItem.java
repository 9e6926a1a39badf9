/*
 * Element list tied to one Region. Its equals compares only the region, by identity, and ignores
 * the list and first index.
 */
package format.epub.view;

import java.util.List;

public class RegionListItem extends ElementList {
    public final Region region;

    RegionListItem(Region region, List<ViewElement> list, int firstItemIndex) {
        super(list, firstItemIndex);
        this.region = region;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegionListItem && region == ((RegionListItem) o).region;
    }
}
