/*
 * Pages through a fixed list of prebuilt views. instantiateItem attaches the view for a position
 * and returns that view as its key, which isViewFromObject matches by identity. destroyItem
 * detaches the view while the list keeps it, so the same view is reused when the pager returns to
 * that position.
 */
package com.qq.reader.module.feed.multitab.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.feed.multitab.view.MultiTabDataView;

import java.util.List;

public class TabPagerAdapter<T> extends PagerAdapter {

    private List<View> pages;


    public TabPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        return pages != null && pages.size() > 0 ? pages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    public void updateItemData(int index, List<T> books, boolean isLocal) {
        // index must be within the list; only pages that are a MultiTabDataView receive the books.
        if (pages != null && pages.size() > 0 && pages.get(index) instanceof MultiTabDataView) {
            ((MultiTabDataView) pages.get(index)).bindBooks(books, isLocal);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        // A view can have only one parent, so it is detached from any previous container before it
        // is added.
        if (view.getParent() == null) {
            container.addView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return view;
    }


}
