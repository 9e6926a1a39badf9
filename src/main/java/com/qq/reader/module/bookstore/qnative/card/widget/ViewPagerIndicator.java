/*
 * Draws one dot image per page of a bound ViewPager and highlights the dot for the current page.
 * setViewPager reads the adapter's count and current item, registers an internal page listener and
 * builds the dots. Later page selections update currentPage and re-highlight, while all three
 * callbacks are forwarded to an optional external listener. Dot images come from styled attributes
 * or the drawable setters. Rebuilds run only on the main thread, so calls from other threads
 * change fields without touching the views.
 */
package com.qq.reader.module.bookstore.qnative.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class ViewPagerIndicator extends HookLinearLayout {

    /**
     * Default gap between dots, 4dp converted to pixels, used when the spacing attribute is
     * absent.
     */
    private static final int DEFAULT_SPACING = DisplayUtils.dip2px(4.0f);

    private ViewPager viewPager;

    private Drawable unselDrawable;

    private Drawable selDrawable;

    /**
     * Number of dots to show, taken from the adapter; it keeps its last value while no adapter is
     * attached.
     */
    private int pageCount;

    private int currentPage;

    private int indicatorSpacing;

    private ViewPager.OnPageChangeListener pageChangeListener = null;

    /**
     * 监听ViewPager变化，一方面更新指示器样式，另一方面把页面状态回调出去
     */
    private final ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

            // The external listener is called first, so it runs while the old dot is still
            // highlighted.
            currentPage = position;
            refreshSelection();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        if (a != null) {
            // Indices are positions within the ViewPagerIndicator styleable: 0 is the selected
            // drawable, 1 the unselected drawable and 2 the spacing.
            unselDrawable = a.getDrawable(1);
            selDrawable = a.getDrawable(0);
            indicatorSpacing = a.getDimensionPixelSize(2, DEFAULT_SPACING);
            a.recycle();
        }

        setOrientation(HORIZONTAL);
    }

    /**
     * 根据ViewPager的item个数更新指示器的个数
     */
    private void refreshIndicators() {
        if (!isOnMainThread()) {
            return;
        }

        updatePageCount();
        int childCount = getChildCount();
        // Trims or grows the dot list to match the count. For example, 5 dots and a count of 3
        // remove the two views from index 3, while 0 dots and a count of 4 add four.
        if (pageCount < childCount) {
            this.removeViews(pageCount, childCount - pageCount);
        } else if (pageCount > childCount) {
            addIndicatorViews(pageCount - childCount);
        }

        refreshSelection();
    }

    /**
     * 根据新的currentPage更新指示器的样式
     */
    private void refreshSelection() {
        highlightPage(currentPage);
    }

    public void highlightPage(int page) {
        int childCount = getChildCount();
        // A negative page or an empty indicator leaves all images unchanged.
        if (page < 0 || childCount == 0) {
            return;
        }
        // wrap the page into the range of existing indicators
        page = page % childCount;
        for (int i=0; i<childCount; i++) {
            ImageView indicator = (ImageView) getChildAt(i);
            if (i == page) {
                indicator.setImageDrawable(selDrawable);
            } else {
                indicator.setImageDrawable(unselDrawable);
            }
        }
    }

    public void updatePageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // Only the count is refreshed here; currentPage is left to setViewPager and the page
        // listener.
        pageCount = viewPager.getAdapter().getCount();
    }

    private void addIndicatorViews(int addCount) {
        for (int index = 0; index < addCount; index++) {
            // Only the first dot in the layout gets no left margin, so spacing appears only
            // between dots.
            boolean isFirstView = (getChildCount() == 0);
            ImageView indicator = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = isFirstView ? 0 : indicatorSpacing;
            indicator.setLayoutParams(layoutParams);
            indicator.setImageDrawable(unselDrawable);
            addView(indicator);
        }
    }

    public ViewPager getBoundViewPager() {
        return viewPager;
    }

    /**
     * 设置要绑定的ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() != null) {
            pageCount = viewPager.getAdapter().getCount();
            currentPage = viewPager.getCurrentItem();
        }

        // Removing before adding means binding the same pager twice still registers the listener
        // once.
        this.viewPager.removeOnPageChangeListener(internalPageListener);
        this.viewPager.addOnPageChangeListener(internalPageListener);

        // Off the main thread the fields are updated but no dots are built.
        if (isOnMainThread()) {
            refreshIndicators();
        }
    }

    public void setUnselDrawableId(int unSelDrawableId) {
        unselDrawable = ContextCompat.getDrawable(getContext(), unSelDrawableId);
        if (unselDrawable != null && isOnMainThread()) {
            refreshIndicators();
        }
    }

    public void setSelDrawableId(int selDrawableId) {
        selDrawable = ContextCompat.getDrawable(getContext(), selDrawableId);
        if (selDrawable != null && isOnMainThread()) {
            refreshIndicators();
        }
    }

    private boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 设置指示器监听
     */
    public void setOnViewPagerPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one external listener is kept: a new call replaces it, and null stops forwarding.
        this.pageChangeListener = listener;
    }
}
