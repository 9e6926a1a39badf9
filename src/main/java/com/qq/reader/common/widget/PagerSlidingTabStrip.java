package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The row of tabs over a ViewPager: one tab per page (the adapter's own view when it is a
 * TabViewProvider, else the title of its TabInfo or the page title), the chosen one underlined.
 * Tapping a tab shows its page; a tab may carry a red dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An adapter that makes the view of each tab itself.
     */
    public interface TabViewProvider {
        View getTabView(int position);
    }

    public interface OnTabClickForStatListener {
        void onClick(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final Paint redDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<Integer> redDots = new HashSet<Integer>();
    private List<? extends TabInfo> tabInfos;
    private ViewPager pager;
    /** every listener set: a tab screen's base and the screen itself each set theirs */
    private final List<ViewPager.OnPageChangeListener> delegatePageListeners = new ArrayList<ViewPager.OnPageChangeListener>();
    private OnTabClickForStatListener onTabClickForStat;
    private boolean shouldExpand;
    private int currentPosition;
    private float currentPositionOffset;
    private int textSize;
    private int selectedTextSize;
    private int tabPadding;
    private int indicatorHeight;
    private int indicatorBottomPadding;
    private int indicatorWidth;
    private boolean autoChangeTxtSize = true;
    private int selectedTextColor;
    private int otherTextColor;
    private float selectedTextScale = 1f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF2E8BE6);
        redDotPaint.setColor(0xFFF24D4D);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
                for (ViewPager.OnPageChangeListener listener : delegatePageListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // a jump without scrolling (a tap on a tab) moves the indicator too
                currentPosition = position;
                currentPositionOffset = 0;
                updateTabSelection(position);
                // the chosen tab's red dot goes
                hideRedDot(position);
                for (ViewPager.OnPageChangeListener listener : delegatePageListeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener listener : delegatePageListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Keeps pageCount pages beside the shown one alive, and follows the pager.
     */
    public void bindViewPager(int pageCount, ViewPager pager) {
        pager.setOffscreenPageLimit(pageCount);
        if (this.pager != pager) {
            setViewPager(pager);
        }
    }

    /**
     * Makes the tabs anew from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(tabInfos != null && i < tabInfos.size() ? tabInfos.get(i).title : adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setPadding(tabPadding, 0, tabPadding, 0);
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                    if (onTabClickForStat != null) {
                        onTabClickForStat.onClick(position);
                    }
                    StatProxy.onClick(v);
                }
            });
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabSelection(currentPosition);
    }

    /**
     * Draws the tabs again after the skin changed.
     */
    public void applyTheme() {
        updateTabSelection(currentPosition);
    }

    /**
     * Draws the chosen tab and the indicator again, once the tab views are laid out.
     */
    public void refreshTabs() {
        updateTabSelection(currentPosition);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView && selectedTextColor != 0) {
                TextView text = (TextView) tab;
                text.setTextColor(i == position ? selectedTextColor : otherTextColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position && autoChangeTxtSize ? textSize * selectedTextScale : textSize);
            }
            if (selectedTextSize > 0 && tab instanceof TextView) {
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position ? selectedTextSize : textSize);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        if (indicatorWidth > 0) {
            left = (left + right - indicatorWidth) / 2;
            right = left + indicatorWidth;
        }
        int bottom = getHeight() - indicatorBottomPadding;
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
        for (int position : redDots) {
            View dotted = tabsContainer.getChildAt(position);
            if (dotted != null) {
                canvas.drawCircle(dotted.getRight() - indicatorHeight * 4, indicatorHeight * 4, indicatorHeight * 2, redDotPaint);
            }
        }
    }

    /**
     * The tabs of the pager's pages, whose titles the strip shows; style numbers the screen's look
     * of its tabs (the strip draws them all alike).
     */
    public void setTabs(int style, List<? extends TabInfo> tabs) {
        tabInfos = tabs;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public boolean hasTabs() {
        return tabInfos != null;
    }

    /**
     * Colours the chosen tab's title selfColor and the others otherColor; the chosen title grows by
     * scale unless setAutoChangeTxtSize(false).
     */
    public void setSelectedTabColors(int position, int selfColor, int otherColor, float scale) {
        selectedTextColor = selfColor;
        otherTextColor = otherColor;
        selectedTextScale = scale;
        updateTabSelection(position);
    }

    public void setAutoChangeTxtSize(boolean autoChange) {
        autoChangeTxtSize = autoChange;
    }

    public int getCurrentPagerViewItem() {
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * Draws the tab's red dot, till that tab is chosen.
     */
    public void playRedDotAnimation(int position, boolean once) {
        showRedDot(position);
    }

    /**
     * The first visit's greeting: the tabs fade in.
     */
    public void playEnterAnimation() {
        tabsContainer.setAlpha(0f);
        tabsContainer.animate().alpha(1f).setDuration(300).start();
    }

    public void showRedDot(int position) {
        redDots.add(position);
        invalidate();
    }

    public void hideRedDot(int position) {
        redDots.remove(position);
        invalidate();
    }

    /**
     * Tells the listener of the pager's pages too; each listener set is kept.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener != null && !delegatePageListeners.contains(listener)) {
            delegatePageListeners.add(listener);
        }
    }

    public void setOnTabClickForStat(OnTabClickForStatListener listener) {
        onTabClickForStat = listener;
    }

    /**
     * With shouldExpand the tabs share the strip's width evenly.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * The size in pixels of the titles of tabs the strip makes itself.
     */
    public void setTextColor(int color) {
        otherTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setSelectedTextSize(int textSizePx) {
        selectedTextSize = textSizePx;
    }

    /**
     * The room left and right of each tab's title, in pixels.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    /**
     * The width in pixels of the line under the chosen tab, centred under it; 0 (the default)
     * underlines the whole tab.
     */
    public void setIndicatorWidth(int widthPx) {
        indicatorWidth = widthPx;
        invalidate();
    }

    public void setIndicatorBottomPadding(int padding) {
        indicatorBottomPadding = padding;
        invalidate();
    }

    /**
     * The strip draws no line under its tabs; the screen's own tab line stands in for it.
     */
    public boolean isUnderlineHidden() {
        return false;
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }
}
