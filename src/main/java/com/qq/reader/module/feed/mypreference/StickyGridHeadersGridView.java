package com.qq.reader.module.feed.mypreference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid in sections, each under a header that spans the row (the served stickygridheaders
 * library's grid); its adapter is a StickyGridHeadersAdapter.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
