/*
 * Pages a fixed list of PrivilegeLineView objects in a ViewPager. Each view is itself the page
 * key, so isViewFromObject is a plain identity check and destroyItem just removes that view.
 */
package com.qq.reader.module.usercenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.usercenter.view.PrivilegeLineView;

import java.util.List;

public class PrivilegeLinePagerAdapter extends PagerAdapter {
    private List<PrivilegeLineView> views;

    public PrivilegeLinePagerAdapter(List<PrivilegeLineView> viewList) {
        views = viewList;
    }

    @Override
    public int getCount() {
        return views != null && views.size() > 0 ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if (object != null){
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The list is held by reference, so position must be below getCount. A view still attached
        // to another parent is detached first, because adding a child that already has a parent
        // throws.
        View view = views.get(position);
        if (view.getParent() == null) {
            container.addView(view);
        }else{
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return view;
    }
}
