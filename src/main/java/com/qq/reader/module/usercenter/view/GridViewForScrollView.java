/*
 * A grid with sticky headers that measures to its full content height instead of scrolling, so it
 * can sit inside an outer scrolling container.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;

public class GridViewForScrollView extends StickyGridHeadersGridView
{
    public GridViewForScrollView(Context context)
    {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightSpec;
        // 设置不滚动
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
