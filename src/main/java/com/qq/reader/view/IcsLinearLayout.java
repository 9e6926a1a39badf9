/*
 * Draws dividers before, between or after the children of a linear layout, and can resize weighted
 * children to match the largest child. The constructor reads the divider drawable, the divider
 * mode flags, the padding and the largest-child switch from XML attributes. During measuring,
 * measureChildWithMargins reserves room for each divider by overwriting a child's leading or
 * trailing margin, and onDraw later paints the dividers into those margins. Measuring and drawing
 * both ask shouldDrawDividerAt where a divider goes, so the reserved gaps and the painted bars
 * line up. When largest-child measuring is on, onMeasure runs the normal pass first and then
 * remeasures weighted children and recomputes this layout's size along its orientation.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 支持divider的LinearLayout
 */
public class IcsLinearLayout
        extends HookLinearLayout {

    /**
     * Selects the clip-based drawing path for color dividers in drawDividerRow and
     * drawDividerColumn; API level 11 is Honeycomb.
     */
    private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= 11;

    /**
     * Attribute ids read in the constructor; the TypedArray indices 0 to 3 used there follow this
     * order: divider, measureWithLargestChild, showDividers, dividerPadding.
     */
    private static final int[] dividerAttrs;

    static {
        dividerAttrs = new int[]{android.R.attr.divider,
                android.R.attr.measureWithLargestChild,
                android.R.attr.showDividers,
                android.R.attr.dividerPadding};
    }

    /**
     * Null means no dividers are drawn and the view is marked as not drawing itself.
     */
    private Drawable dividerDrawable;

    /**
     * Bit set of SHOW_DIVIDER_BEGINNING, SHOW_DIVIDER_MIDDLE and SHOW_DIVIDER_END, tested in
     * shouldDrawDividerAt.
     */
    private int showDividers;

    /**
     * Inset in pixels applied at both ends of each divider along the cross axis.
     */
    private int dividerPadding;

    /**
     * When true, onMeasure remeasures weighted children to the size of the largest child.
     */
    private boolean measureWithLargestChild;

    /**
     * Whether the dividerDrawable is just a color.
     */
    private boolean dividerIsColor;

    /**
     * Cached intrinsic width of the divider, 0 when there is none; it is the left or right margin
     * reserved in a horizontal layout and the width of each drawn column.
     */
    protected int dividerWidth;

    /**
     * Cached intrinsic height of the divider, 0 when there is none; it is the top or bottom margin
     * reserved in a vertical layout and the height of each drawn row.
     */
    protected int dividerHeight;

    /**
     * With none of the attributes set, the divider is null, no dividers are shown, the padding is
     * 0 and largest-child measuring is off.
     */
    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each getter below takes the position in dividerAttrs as its index, not the attribute id.
        final TypedArray a = context.obtainStyledAttributes(attrs, dividerAttrs);
        // Goes through the setter so the cached size, the color flag and the willNotDraw state are
        // derived in one place.
        setDividerDrawable(a.getDrawable(0));
        showDividers = a.getInt(2, SHOW_DIVIDER_NONE);
        dividerPadding = a.getDimensionPixelSize(3, 0);
        measureWithLargestChild = a.getBoolean(1, false);
        a.recycle();
    }

    /**
     * Layout and redraw are only requested when the mode changes, because the reserved margins
     * depend on it; the requests are queued, so assigning the field afterwards still takes effect
     * in the next pass.
     */
    @Override
    public void setShowDividers(int showDividers) {
        if (showDividers != this.showDividers) {
            requestLayout();
            invalidate();
        }
        this.showDividers = showDividers;
    }

    @Override
    public int getShowDividers() {
        return showDividers;
    }

    /**
     * Passing the same instance again is ignored, so its intrinsic size is not read a second time.
     * A new drawable has its size cached and is checked for being a ColorDrawable for the
     * pre-Honeycomb path, and a layout is requested because the reserved margins change.
     */
    @Override
    public void setDividerDrawable(Drawable divider) {
        if (divider != dividerDrawable) {
            dividerDrawable = divider;
            dividerIsColor = divider instanceof ColorDrawable;
            if (divider != null) {
                dividerWidth = divider.getIntrinsicWidth();
                dividerHeight = divider.getIntrinsicHeight();
            }
            else {
                dividerWidth = 0;
                dividerHeight = 0;
            }
            // With no divider the view can skip onDraw; with one, onDraw has to run to paint it.
            setWillNotDraw(divider == null);
            requestLayout();
        }
    }

    /**
     * Define padding for divider drawable
     *
     * @param padding padding in pixels
     */
    @Override
    public void setDividerPadding(int padding) {
        // Neither a layout nor a redraw is requested, so a new padding shows on the next draw.
        dividerPadding = padding;
    }


    /**
     * Get the padding for divider drawable
     *
     * @return padding in pixels
     */
    @Override
    public int getDividerPadding() {
        return dividerPadding;
    }

    @Override
    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     * Reserves divider space by writing it into the child's own LayoutParams before the normal
     * measure, so the base layout counts the divider as part of the child's margin. A child with a
     * leading divider gets topMargin (vertical) or leftMargin (horizontal) set to the divider
     * size.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) child.getLayoutParams();
        // Any margin the child already had on that side is replaced, not added to.
        if (shouldDrawDividerAt(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            }
            else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        // Example: with 3 children and SHOW_DIVIDER_END set, child 2 passes index == count - 1 and
        // shouldDrawDividerAt(3) is true, so its bottom or right margin becomes the divider size.
        if (index == count - 1 && shouldDrawDividerAt(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            }
            else {
                params.rightMargin = dividerWidth;
            }
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    /**
     * Dividers are painted before super.onDraw, and children are drawn after onDraw during
     * dispatch, so the bars land in the margins reserved while measuring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (dividerDrawable != null) {
            if (getOrientation() == VERTICAL) {
                drawVerticalDividers(canvas);
            }
            else {
                drawHorizontalDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Paints a horizontal bar above each visible child that has a leading divider, at the child's
     * top minus its top margin, where measureChildWithMargins reserved dividerHeight; GONE
     * children are skipped.
     */
    void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                if (shouldDrawDividerAt(i)) {
                    final LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) child.getLayoutParams();
                    final int top = child.getTop() - lp.topMargin;
                    drawDividerRow(canvas, top);
                }
            }
        }

        // The end divider sits just below the last child; with no children getChildAt returns null
        // and the bar is placed dividerHeight above the bottom padding instead.
        if (shouldDrawDividerAt(count)) {
            final View child = getChildAt(count - 1);
            int top;
            if (child == null) {
                top = getHeight() - getPaddingBottom() - dividerHeight;
            }
            else {
                top = child.getBottom();
            }
            drawDividerRow(canvas, top);
        }
    }

    /**
     * Column version of drawVerticalDividers: each bar is placed at a divided child's left edge
     * minus its left margin, and the end bar at the last child's right edge or, with no children,
     * dividerWidth to the left of the right padding.
     */
    void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (shouldDrawDividerAt(i)) {
                    final LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) child.getLayoutParams();
                    final int left = child.getLeft() - lp.leftMargin;
                    drawDividerColumn(canvas, left);
                }
            }
        }

        if (shouldDrawDividerAt(count)) {
            final View child = getChildAt(count - 1);
            int left;
            if (child == null) {
                left = getWidth() - getPaddingRight() - dividerWidth;
            }
            else {
                left = child.getRight();
            }
            drawDividerColumn(canvas, left);
        }
    }

    /**
     * Draws one horizontal divider with its top edge at top and height dividerHeight, inset by the
     * side padding plus dividerPadding. Example: width 300, side paddings 10, dividerPadding 5 and
     * height 2 at top 40 give the rectangle from (15, 40) to (285, 42).
     */
    void drawDividerRow(Canvas canvas, int top) {
        if (dividerIsColor && !isHoneycombOrLater) {
            // Before Honeycomb a color divider is drawn through a clip instead of its bounds.
            final int left = getPaddingLeft() + dividerPadding;
            final int right = getWidth() - getPaddingRight() - dividerPadding;
            final int bottom = top + dividerHeight;
            // Saving and restoring keeps the clip from affecting anything drawn after the divider.
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            dividerDrawable.draw(canvas);
            canvas.restore();
        }
        else {
            dividerDrawable.setBounds(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight() - dividerPadding,
                    top + dividerHeight);
            dividerDrawable.draw(canvas);
        }
    }

    /**
     * Column version of drawDividerRow: the bar spans left to left + dividerWidth and runs between
     * the top and bottom padding, each inset by dividerPadding.
     */
    void drawDividerColumn(Canvas canvas, int left) {
        if (dividerIsColor && !isHoneycombOrLater) {
            // Before Honeycomb a color divider is drawn through a clip instead of its bounds.
            final int top = getPaddingTop() + dividerPadding;
            final int right = left + dividerWidth;
            final int bottom = getHeight() - getPaddingBottom() - dividerPadding;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            dividerDrawable.draw(canvas);
            canvas.restore();
        }
        else {
            dividerDrawable.setBounds(left, getPaddingTop() + dividerPadding,
                    left + dividerWidth,
                    getHeight() - getPaddingBottom() - dividerPadding);
            dividerDrawable.draw(canvas);
        }
    }

    /**
     * Determines where to position dividers between children.
     *
     * @param childIndex Index of child to check for preceding divider
     * @return true if there should be a divider before the child at childIndex
     */
    protected boolean shouldDrawDividerAt(int childIndex) {
        // Index 0 and index getChildCount() are the beginning and end slots; every index between
        // them is a middle slot.
        if (childIndex == 0) {
            return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        }
        else if (childIndex == getChildCount()) {
            return (showDividers & SHOW_DIVIDER_END) != 0;
        }
        else if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
            // A middle divider is placed only if some earlier child is not GONE. Example: children
            // A (gone), B and C with SHOW_DIVIDER_MIDDLE get no divider before B and one before C.
            boolean hasVisibleViewBefore = false;
            for (int i = childIndex - 1; i >= 0; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasVisibleViewBefore = true;
                    break;
                }
            }
            return hasVisibleViewBefore;
        }
        return false;
    }

    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }

    /**
     * When true, children with a weight are measured to the size of the largest child.
     */
    @Override
    public void setMeasureWithLargestChildEnabled(boolean enabled) {
        // No layout is requested; the change applies at the next measure pass.
        measureWithLargestChild = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs first so every child has a measured size; the largest-child step
        // then reads those sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWithLargestChild) {
            switch (getOrientation()) {
                case HORIZONTAL:
                    measureHorizontal();
                    break;
                case VERTICAL:
                    measureVertical();
            }
        }
    }

    /**
     * Remeasures each visible weighted child to exactly the widest child's width while keeping its
     * measured height. This layout's width is reset to the sum of the visible children's widths
     * and horizontal margins plus the horizontal padding, and the height from the first pass is
     * kept. Example: visible children 40 wide (weight 1), 70 and 30 (weight 1), no margins and
     * padding 5 per side give a largest width of 70 and a total width of 70 + 70 + 70 + 10 = 220.
     */
    private void measureHorizontal() {
        final int count = getChildCount();
        int largestChildWidth = 0;
        // The largest width is taken over all children, GONE ones included, while only visible
        // children are remeasured and summed below.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largestChildWidth = Math.max(child.getMeasuredWidth(), largestChildWidth);
        }
        int newWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.weight > 0) {
                    int totalLength = largestChildWidth;
                    int widthSpec = MeasureSpec.makeMeasureSpec(totalLength, MeasureSpec.EXACTLY);
                    int heightSpec =
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
                                    MeasureSpec.EXACTLY);
                    child.measure(widthSpec, heightSpec);
                    newWidth += largestChildWidth;
                }
                else {
                    newWidth += child.getMeasuredWidth();
                }
                // These margins include any divider space that measureChildWithMargins wrote into
                // the params.
                newWidth += lp.leftMargin + lp.rightMargin;
            }
        }
        newWidth += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(newWidth, getMeasuredHeight());
    }

    /**
     * Vertical version of measureHorizontal: visible weighted children get exactly the tallest
     * child's height at their measured width, and the height becomes the sum of the visible
     * children's heights and vertical margins plus the vertical padding, with the measured width
     * unchanged.
     */
    private void measureVertical() {
        final int count = getChildCount();
        int largestChildHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largestChildHeight = Math.max(child.getMeasuredHeight(), largestChildHeight);
        }
        int newHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.weight > 0) {
                    int totalLength = largestChildHeight;
                    int heightSpec = MeasureSpec.makeMeasureSpec(totalLength, MeasureSpec.EXACTLY);
                    int widthSpec =
                            MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(),
                                    MeasureSpec.EXACTLY);
                    child.measure(widthSpec, heightSpec);
                    newHeight += largestChildHeight;
                }
                else {
                    newHeight += child.getMeasuredHeight();
                }
                newHeight += lp.topMargin + lp.bottomMargin;
            }
        }
        newHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), newHeight);
    }

}
