/*
 * Lays out children left to right and wraps to a new row when the next child would cross the right
 * padding, with an optional cap on the number of rows. onMeasure and onLayout apply the same
 * wrapping rule: measuring sizes children until the cap is reached and adds up row heights to get
 * this view's height, and layout places children and stops at the first one that would start a row
 * past the cap. Layout sets status to 1 when any wrap happened under a cap and to 0 otherwise, and
 * setLimitLines requests a new layout so both passes see the new cap.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;

/**
 * 支持限制显示行数的流式布局
 */
public class LimitFlowLayout
        extends ViewGroup {

    /**
     * Gap in pixels after each child in a row; 5 by default when built from XML, 0 with the
     * context-only constructor.
     */
    private int horizontalSpacing;

    private int verticalSpacing;

    /**
     * 0 means no limit; otherwise it is the largest number of rows that are measured and laid out.
     */
    protected int limitLines = 0;

    private boolean limitEnabled = true;

    /**
     * Set by onLayout and read through getStatus.
     */
    private int status = 0;

    public LimitFlowLayout(Context context) {
        super(context);
    }

    public LimitFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the attributes are absent, both spacings default to 5 pixels and the line limit to 0.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitFlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 5);
            verticalSpacing = a.getDimensionPixelSize(1, 5);
            limitLines = a.getInteger(2, 0);
        } finally {
            a.recycle();
        }
    }

    public LimitFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitFlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 5);
            verticalSpacing = a.getDimensionPixelSize(1, 5);
            limitLines = a.getInteger(2, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Neither spacing setter requests a layout, so a change appears after the next layout pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setLimitLines(int limitLines) {
        this.limitLines = limitLines;
        requestLayout();
    }

    public int getLimitLines() {
        return limitLines;
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes only from the spec: resolveSize(0, spec) gives the spec size under EXACTLY
        // and 0 under AT_MOST or UNSPECIFIED.
        int width = resolveSize(0, widthMeasureSpec);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int lineHeight = 0;
        int lineNumber = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children get the parent spec minus this view's padding; GONE children are measured
            // and wrapped here too, unlike in onLayout.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + right, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + bottom, lp.height));

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            lineHeight = Math.max(childH, lineHeight);
            if (left + childW + right > width) {
                // Example: width 100, no padding, spacing 5, limit 2 and three 60-wide children.
                // The first fits and opens row 1. The second wraps to row 2. The third would need
                // row 3, so measuring stops with two rows.
                if (!limitEnabled || limitLines == 0 || lineNumber < limitLines) {
                    // The wrapping child is the first in the new row, so left moves past it.
                    left = getPaddingLeft() + childW + horizontalSpacing;
                    top = top + lineHeight + verticalSpacing;
                    lineNumber++;
                } else { // 超出限制行数时停止测量
                    break;
                }
                // The new row's height restarts at the wrapping child's height.
                lineHeight = childH;
            } else {
                left += childW + horizontalSpacing;
                if (lineNumber == 0) {
                    // Only the first child that fits counts the opening row; a first child that
                    // wraps counts it through the increment above instead.
                    lineNumber++;
                }
            }
        }
        // Height is the top of the last row plus that row's height and the bottom padding,
        // resolved against the spec.
        setMeasuredDimension(width, resolveSize(top + lineHeight + bottom, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the measured child sizes and counts the first row up front; children after the one
        // that would exceed the cap are not positioned in this pass.
        int width = r - l;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();

        int lineNumber = 0;
        int lineHeight = 0;

        int count = getChildCount();
        if (count > 0) {
            lineNumber++;
        }
        boolean overFlow = false;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                lineHeight = Math.max(childH, lineHeight);
                if (left + childW + right > width) {
                    overFlow = true; // 宽度超过显示宽度则换行处理
                    if (!limitEnabled || limitLines == 0 || lineNumber < limitLines) {
                        top += lineHeight + verticalSpacing;
                        lineNumber++;
                        left = getPaddingLeft();
                    } else { // 在设置了限制行数的情况下终止循环
                        break;
                    }
                    lineHeight = childH;
                }
                child.layout(left, top, left + childW, top + childH);
                left += childW + horizontalSpacing;
            }
        }

        // Any wrap counts as overflow, including one that stays within the cap.
        if (overFlow && limitLines != 0) {
            status = 1;
        } else {
            status = 0;
        }
    }

}
