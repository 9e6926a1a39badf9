package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.qq.reader.module.feed.model.ScrollPosition;

/**
 * A horizontal list of a card that keeps its scroll offset in the card's ScrollPosition, so that a
 * recycled row comes back where it was.
 */
public class ItemHorizontalScrollView extends HorizontalScrollView {
    private ScrollPosition position;

    public ItemHorizontalScrollView(Context context) {
        super(context);
    }

    public ItemHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollPosition(ScrollPosition position) {
        this.position = position;
    }

    public void restoreScrollPosition() {
        final int x = position == null ? 0 : position.scrollX;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(x, 0);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (position != null) {
            position.scrollX = l;
        }
    }
}
