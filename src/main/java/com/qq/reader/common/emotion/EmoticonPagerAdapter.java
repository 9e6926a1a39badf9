/*
 * Gives a ViewPager a list of ready-made EmoticonPage views, each page serving as its own key: it
 * is added to the container when the pager needs it and removed when destroyed.
 */
package com.qq.reader.common.emotion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the emoticon panel's pager.
 */
public class EmoticonPagerAdapter extends PagerAdapter {

    private List<EmoticonPage> pages = new ArrayList<EmoticonPage>();

    public void setPages(List<EmoticonPage> pages) {
        this.pages = pages;
        // Makes the pager ask getItemPosition again for the pages it holds.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        // POSITION_NONE for a page no longer in the list makes the pager destroy it.
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmoticonPage page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
