/*
 * Pages a caller-supplied list of views in a ViewPager. Each page object is the view itself:
 * instantiateItem adds it to the container and destroyItem removes it.
 */
package com.qq.reader.module.usercenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield zero pages, so the pager never indexes into a
        // missing list.
        return views != null && views.size() > 0 ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The identity match works because instantiateItem returns the very view it added.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() == null) {
            container.addView(view);
        } else {
            // A view still attached elsewhere must be detached before it can be added here
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return view;
    }

}
