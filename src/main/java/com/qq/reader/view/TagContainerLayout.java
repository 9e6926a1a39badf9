/*
 * Wraps its children into rows. onMeasure and onLayout walk the non-GONE children with the same
 * rule, so the layout matches the measured size. A child starts a new row when it is not first in
 * its row and would pass the available width, and a 6 dp gap separates children both across and
 * down. setTags rebuilds the children as TagViews and forwards their events to the single listener
 * held here.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.utils.DisplayUtils;

/**
 * Tags laid out in rows: each tag goes on after the one before and a tag that no longer fits
 * starts a new row.
 */
public class TagContainerLayout extends ViewGroup {

    private final int spacing = DisplayUtils.dpToPx(6f);

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TagView.TagClickListener tagClickListener;

    public void removeAllTags() {
        removeAllViews();
    }

    /**
     * Shows these tags (TagViews) in place of the ones shown; a tap on one tells the tag listener.
     */
    public void setTags(java.util.List<String> tags) {
        removeAllTags();
        // A null list just leaves the container empty; each TagView gets its index in the list as
        // its position.
        for (int i = 0; tags != null && i < tags.size(); i++) {
            // The wrapper reads tagClickListener when an event fires, not when the tag is built,
            // so a listener set after setTags still receives events, and a null one is skipped.
            addView(new TagView(getContext(), i, tags.get(i), new TagView.TagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(position, text);
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagLongClick(position, text);
                    }
                }

                @Override
                public void onTagCrossClick(int position) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagCrossClick(position);
                    }
                }
            }));
        }
    }

    public void setOnTagClickListener(TagView.TagClickListener listener) {
        tagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the wrap test below can never pass, so every child goes on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Requiring x > 0 puts a child wider than the row on a row of its own instead of
            // leaving an empty row before it. Example with a limit of 100 and a 6 px gap, widths
            // 40, 50, 30: x goes 0 to 46, then 46+50=96 fits and x becomes 102, then 102+30 passes
            // 100, so the third tag starts row two.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x already carries a trailing gap after the child, so the gap is taken off to get the
            // width actually used.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the top of the last row plus that row's tallest child; resolveSize then
        // fits both sizes to the parent's specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are broken against the width this view was actually given, using the sizes measured
        // in onMeasure.
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
