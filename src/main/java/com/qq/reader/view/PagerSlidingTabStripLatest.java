package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.qq.reader.common.widget.PagerSlidingTabStrip;

/**
 * The tab row of the vote screen: a PagerSlidingTabStrip that also draws a line under all its tabs
 * and a divider between them, gives its tabs one background colour, and takes the chosen tab's
 * colours as colour resources.
 */
public class PagerSlidingTabStripLatest extends PagerSlidingTabStrip {

    private final Paint linePaint = new Paint();
    private int underlineHeight;
    private static final int UNDERLINE_COLOR = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private Integer tabBackground;

    public PagerSlidingTabStripLatest(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripLatest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setTabBackground(int color) {
        tabBackground = color;
        applyTabBackground();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        applyTabBackground();
    }

    /**
     * Colours the chosen tab's title with the colour resource selfColorRes and the others with
     * otherColorRes; the titles keep their size.
     */
    public void setSelectedTabColors(int position, int selfColorRes, int otherColorRes) {
        setSelectedTabColors(position, getResources().getColor(selfColorRes), getResources().getColor(otherColorRes), 1f);
    }

    private void applyTabBackground() {
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; tabBackground != null && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundColor(tabBackground);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        int height = getHeight();
        linePaint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, linePaint);
        linePaint.setColor(dividerColor);
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            int x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, height / 4f, x + 1, height * 3 / 4f, linePaint);
        }
    }
}
