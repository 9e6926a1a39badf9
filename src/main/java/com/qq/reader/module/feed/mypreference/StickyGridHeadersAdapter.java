package com.qq.reader.module.feed.mypreference;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

/**
 * The adapter of a grid in sections (StickyGridHeadersGridView): its items, the number of
 * sections, the items under each and each section's header view. The served library asks for the
 * number of sections as getNumHeaders.
 */
public interface StickyGridHeadersAdapter extends StickyGridHeadersBaseAdapter {

    /**
     * The number of sections; an adapter that answers getNumHeaders itself (FansClubAdapter) needs
     * no other.
     */
    default int getHeaderCount() {
        return 0;
    }

    @Override
    default int getNumHeaders() {
        return getHeaderCount();
    }
}
