/*
 * Draws one dot for each page of the adapter and fills the dot of the selected page. It listens to
 * its ViewPager and maps each pager position to that position modulo the adapter's count. The
 * mapped positions are also handed to the optional listener, while the scroll state is passed
 * through unchanged. The selected page is kept in currentPage and changes only through
 * setViewPager or onPageSelected.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下面的一排圆点，实心的是当前页。循环翻页的 ViewPager 也按真实页数显示，
 * 转给监听的位置同样是真实页号。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener listener;

    private int currentPage;

    /** the dots' radius in pixels; 0 takes half the view's height */
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(0xFFFFFFFF);
        emptyPaint.setColor(0x66FFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the earlier pager, so that it no longer moves these dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Read only after viewPager is assigned, because realPosition takes the count from its
        // adapter.
        currentPage = realPosition(pager.getCurrentItem());
        invalidate();
    }

    /**
     * Follows the pager, which is first turned to initialPosition.
     */
    public void setViewPager(ViewPager pager, int initialPosition) {
        setViewPager(pager);
        // currentPage is also set directly here, because setCurrentItem may not fire
        // onPageSelected, for example when the pager is already on that item.
        pager.setCurrentItem(initialPosition);
        currentPage = realPosition(initialPosition);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private int realPosition(int position) {
        int count = pageCount();
        // For example, 5 pages map position 7 to 2. With no pager or no adapter the count is 0 and
        // the result is 0, which avoids a modulo by zero.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = realPosition(position);
        invalidate();
        if (listener != null) {
            listener.onPageSelected(currentPage);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // Zero or one page draws no dots at all.
        if (count <= 1) {
            return;
        }
        // Dots are one diameter apart. For example, radius 5 with 3 pages gives total 3*10 + 2*10
        // = 50. In a view 150 wide, the first centre is at (150-50)/2 + 5 = 55, and the next ones
        // at 75 and 95.
        float radius = this.radius > 0 ? this.radius : getHeight() / 2f;
        float gap = radius * 2;
        float total = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - total) / 2f + radius;
        for (int i = 0; i < count; i++) {
            // Each centre sits at y = radius from the top of the view.
            canvas.drawCircle(x, radius, radius, i == currentPage ? fillPaint : emptyPaint);
            x += radius * 2 + gap;
        }
    }
}
