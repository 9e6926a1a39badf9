package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The tab strip of the month area: it lies over the page's banner, see-through while the banner
 * shows and white once the page has scrolled past it.
 */
public class MonthAreaTabStrip extends PagerSlidingTabStrip {
    private String[] tabTitles;

    public MonthAreaTabStrip(Context context) {
        super(context);
    }

    public MonthAreaTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The titles of the tabs, in the pager's order.
     */
    public void setTabStrList(String[] titles) {
        tabTitles = titles;
    }

    public String[] getTabStrList() {
        return tabTitles;
    }

    public void setTransparent(boolean transparent) {
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }
}
