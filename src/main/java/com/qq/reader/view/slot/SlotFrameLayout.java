/*
 * Shows one inflated layout at a time, picked by layout resource id, and swaps it out on request.
 * Displaced children go into a SlotViewCache created with size 10, so switching back to an earlier
 * layout can reuse its view instead of inflating it again. showLayout tags each view it adds with
 * its layout id, and removeAllViews reads that same tag to decide which children go into the
 * cache.
 */
package com.qq.reader.view.slot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * 一个通用的View容器，方便重用View
 */
public class SlotFrameLayout extends HookFrameLayout {
    /**
     * Tag key derived from a string hash. It marks children created by showLayout and is read back
     * by both methods.
     */
    private static final int layoutTagKey = "TAG_LAYOUT_ID".hashCode();

    private SlotViewCache viewCache;

    public SlotFrameLayout(Context context) {
        this(context, null);
    }

    public SlotFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlotFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewCache = new SlotViewCache(10);
    }

    /**
     * Returns early only when there is exactly one child and its tag equals layoutId; for example,
     * calling showLayout(A) twice keeps the same view. Otherwise, children are recycled and
     * removed, the holder tag on this container is cleared, and a cached or newly inflated view is
     * added.
     */
    public void showLayout(int layoutId) {
        boolean needLayout = true;
        if (getChildCount() == 1) {
            Object oCurLayoutId = getChildAt(0).getTag(layoutTagKey);
            if (oCurLayoutId != null) {
                int curLayoutId = (int) oCurLayoutId;
                if (curLayoutId == layoutId)//两次要显示的布局一致就无需操作
                    needLayout = false;
            }
        }

        if (needLayout)
            removeAllViews();
        else
            return;

        setTag(R.string.view_holder_key, null);
        View createView = viewCache.takeView(layoutId);
        if (createView == null)
            createView = LayoutInflater.from(getContext()).inflate(layoutId, SlotFrameLayout.this, false);
        createView.setTag(layoutTagKey, layoutId);
        addView(createView);
    }

    @Override
    public void removeAllViews() {
        int count = getChildCount();
        // Caches tagged children in order and stops at the first untagged one. Children after it
        // are still removed by super but not cached. Two children with the same id leave only the
        // later one in the cache.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            Object oViewLayoutId = view.getTag(layoutTagKey);
            if (oViewLayoutId == null) {
                //遇到不是由本容器创建的View时停止回收
                break;
            }
            int viewLayoutId = (int) oViewLayoutId;
            viewCache.putView(viewLayoutId, view);
        }
        super.removeAllViews();
    }

}
