/*
 * BaseAdapter for FancyCoverFlow whose final getView wraps each subclass view in a
 * FancyCoverFlowItemWrapper, copying the cover flow's reflection settings and the item's z-order
 * onto it; subclasses supply views through getCoverFlowItem2.
 */
package com.qq.reader.view.scrollcover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CoverFlowAdapter extends BaseAdapter {

    public abstract View getCoverFlowItem2(int position, View reusableView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // parent must be a FancyCoverFlow, since its reflection settings are read below.
        FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) parent;
        FancyCoverFlowItemWrapper layout = null;
        View reusableView = null;

        if (convertView != null) {
            layout = (FancyCoverFlowItemWrapper) convertView;
            // A recycled wrapper's single child is handed back for reuse, then detached so the new
            // item can be added.
            reusableView = layout.getChildAt(0);
            layout.removeAllViews();
        } else {
            layout = new FancyCoverFlowItemWrapper(parent.getContext());
        }

        View coverFlowItem = getCoverFlowItem2(position, reusableView, parent);
        if (coverFlowItem == null) {
            throw new NullPointerException(
                    "getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        boolean reflectionEnabled = fancyCoverFlow.isReflectionEnabled();// 倒影
        layout.setReflected(reflectionEnabled);
        if (reflectionEnabled) {
            layout.setReflectionGap(fancyCoverFlow.getReflectionGap());
            layout.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
        }

        layout.addView(coverFlowItem);
        // Set layout params to wrapped view, so that it still "behaves" like a normal view
        // (i.e. to measure wrap_content, match_parent etc.)
        layout.setLayoutParams(coverFlowItem.getLayoutParams());
        layout.setZOrder(getItemZOrder());

        return layout;
    }

    /**
     * @return z-order of the item
     */
    public int getItemZOrder() {
        // Subclasses may override this to give items a different z-order.
        return 0;
    }

}
