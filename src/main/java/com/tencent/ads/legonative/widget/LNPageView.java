/*
 * Turns a JSON array of page descriptions into a swipeable pager, vertical or horizontal as the
 * renderer says, with a bouncing arrow hint laid over it. applyProperties builds the pager once
 * "subviews" arrives, and MyPagerAdapter renders each page through the renderer, recording its
 * index and start time by widget id. When a page later reports load success (31000) or failure
 * (31001), onEvent looks it up in those maps and publishes 30004 with the index and elapsed time.
 * The scroll callbacks hide the arrow, publish position and end-of-content events, and schedule
 * the arrow to come back after a second of rest.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.views.HorizontalPageScrollView;
import com.tencent.ads.legonative.widget.views.OnPageChangeListener;
import com.tencent.ads.legonative.widget.views.PageScrollView;
import com.tencent.ads.legonative.widget.views.PagerAdapter;
import com.tencent.ads.legonative.widget.views.VerticalPageScrollView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播/竖滑图 scrollview
 */
public class LNPageView extends HookFrameLayout implements LNWidget, OnPageChangeListener {

    private static final String TAG = LNPageView.class.getSimpleName();

    private LNRenderer renderer;
    private String widgetId;
    private int width;
    private int height;
    private int bgColor;
    private PageScrollView viewPager;
    private ImageView arrow;
    private TranslateAnimation arrowTranslateAnimation;
    private int currentPage;
    /**
     * Widget id of each rendered page mapped to its position in the subviews array, filled in
     * getPageView and read in onEvent.
     */
    private Map<String, Integer> pageIndexMap = new HashMap<>();
    /**
     * Widget id of each page mapped to the negated elapsedRealtime at which it was rendered, so
     * adding the current time later yields the load duration directly.
     */
    private Map<String, Long> pageCostMap = new HashMap<>();

    /**
     * Built with no Looper argument, so it posts to the thread that constructs the view. Every
     * message, whatever its what, just shows the arrow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showArrow();
        }
    };

    public LNPageView(Context context) {
        super(context);

        widgetId = Utils.makeWidgetId(this);

        // First arrow appearance is one second after construction, and showArrow calls isVertical,
        // so applyRenderer must have run by then.
        showArrow(1000);
    }

    private void showArrow(long delay) {
        // Dropping any pending message first keeps at most one delayed show queued, so repeated
        // scrolls push the arrow's return back instead of stacking shows.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    private void showArrow() {
        // The arrow is created and added once, pointing up at the bottom centre for vertical
        // pagers or right at the right centre for horizontal ones, 10 dp in from the edge.
        if (arrow == null) {
            arrow = new ImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if (isVertical()) {
                arrow.setImageBitmap(Utils.bitmapFromAssets(getContext(), "images/ln_cv_up.png"));
                layoutParams.bottomMargin = (int) Utils.dpToPx(10);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                arrow.setImageBitmap(Utils.bitmapFromAssets(getContext(), "images/ln_cv_right.png"));
                layoutParams.rightMargin = (int) Utils.dpToPx(10);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            }
            arrow.setLayoutParams(layoutParams);
            addView(arrow);
        }

        arrow.setVisibility(View.VISIBLE);

        // Built once from the arrow's x and y at first use, then reused; it moves 5 px either side
        // along the scroll axis, 500 ms per leg, reversing forever until cleared.
        if (arrowTranslateAnimation == null) {
            float x = arrow.getX();
            float y = arrow.getY();
            if (isVertical()) {
                arrowTranslateAnimation = new TranslateAnimation(x, x, y - 5, y + 5);
            } else {
                arrowTranslateAnimation = new TranslateAnimation(x - 5, x + 5, y, y);
            }
            arrowTranslateAnimation.setRepeatCount(Animation.INFINITE);
            arrowTranslateAnimation.setRepeatMode(Animation.REVERSE);
            arrowTranslateAnimation.setDuration(500);
        }

        arrow.startAnimation(arrowTranslateAnimation);
    }

    private void hideArrow() {
        // Also cancels a pending delayed show, so the arrow does not pop back while the user is
        // still scrolling.
        handler.removeMessages(0);

        if (arrow != null) {
            arrow.clearAnimation();
            // INVISIBLE rather than GONE keeps the arrow's layout slot, so its position stays
            // stable for the reused animation.
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void applyProperties(List<LNProperty> properties) {
        JSONArray subviews = null;
        LNProperty property;
        // Both properties are collected before the pager is built, so their order in the list does
        // not matter and bgColor is already set when pages are rendered. With several "subviews"
        // entries the last JSON array wins; a non-array value is ignored.
        for (Iterator<LNProperty> iterator = properties.iterator(); iterator.hasNext(); ) {
            property = iterator.next();
            if ("subviews".equals(property.getName())) {
                Object value = property.getValue();
                if (value instanceof JSONArray) {
                    subviews = (JSONArray) value;
                }
            } else if ("rootBackground".equals(property.getName())) {
                bgColor = property.getValueColor();
            }
        }
        if (subviews != null) {
            initViewPager(subviews);
        }
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean interceptProperty(String propertyName) {
        // Returns true only for "subviews", the one property this widget turns into pages itself.
        if (propertyName.equals("subviews")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onEvent(EventMessage eventMessage) {
        if (eventMessage.getId() == 31000) {
            Object obj = eventMessage.getMessage();
            if (obj instanceof LNWidget) {
                LNWidget pageView = (LNWidget) obj;
                try {
                    String pageId = pageView.getWidgetId();
                    if (pageIndexMap.containsKey(pageId)) {
                        int pageIndex = pageIndexMap.get(pageId);
                        // Adds the current time to the negated start time stored at render. For
                        // example, rendered at 5000 ms (stored as -5000) and finished at 5300 ms
                        // gives a cost of 300 ms.
                        long costTime = SystemClock.elapsedRealtime() + pageCostMap.get(pageId);

                        //publish event
                        EventMessage event = EventMessage.makeEvent(30004);
                        event.setOtherMessage("pageIndex", pageIndex);
                        event.setOtherMessage("cost", costTime);
                        EventController.find(this).postEvent(event);
                        Log.d(TAG, "onEvent -> page(index:" + pageIndex + ", id:" + pageId + ") load finish, cost:" + costTime + "ms");
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }
            }
        } else if (eventMessage.getId() == 31001) {
            Object obj = eventMessage.getMessage();
            if (obj instanceof LNWidget) {
                LNWidget pageView = (LNWidget) obj;
                try {
                    String pageId = pageView.getWidgetId();
                    if (pageIndexMap.containsKey(pageId)) {
                        int pageIndex = pageIndexMap.get(pageId);

                        //publish event
                        EventMessage event = EventMessage.makeEvent(30004);
                        event.setOtherMessage("pageIndex", pageIndex);
                        event.setOtherMessage("cost", -1);
                        EventController.find(this).postEvent(event);
                        Log.w(TAG, "onEvent -> page(index:" + pageIndex + ", id:" + pageId + ") load failed");
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }
            }
        } else if (eventMessage.getId() == 20002){
            viewPager.setCurrentPage(currentPage);
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected: " + position);
        // Remembered so that event 20002 can restore this page later.
        currentPage = position;
        //post event
        EventMessage event = EventMessage.makeEvent(30002, position);
        EventController.find(this).postEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled: " + position + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
    }

    @Override
    public void onPageScrolling(int position) {
        Log.d(TAG, "onPageScrolling: " + position);

        hideArrow();

        //post event
        EventMessage event = EventMessage.makeEvent(30001, position);
        EventController.find(this).postEvent(event);

        int contentSize;
        int viewSize;
        if(isVertical()){
            // The position is compared with pixel sizes, so it acts as a scroll offset. The
            // content extent is the first child's far edge less 10 px of slack.
            contentSize = viewPager.getChildAt(0).getBottom() - 10;
            viewSize = getHeight();
        }else{
            contentSize = viewPager.getChildAt(0).getRight() - 10;
            viewSize = getWidth();
        }

        // For example, a content child ending at 2010 px gives 2000; with a 1000 px view, an
        // offset of 1000 reaches the end and posts 30003, while 999 schedules the arrow again.
        if ((position + viewSize) >= contentSize) {
            //end
            EventController.find(this).postEvent(EventMessage.makeEvent(30003));
        } else {
            showArrow(1000);
        }
    }

    @Override
    public void onPageTouchMove(boolean start, float offset) {
        // Posts 30006 when a touch move starts and 30005 for later moves, each carrying the offset
        // and whether the pager is vertical.
        EventMessage event = EventMessage.makeEvent(start ? 30006 : 30005, offset);
        event.setOtherMessage("pagerVertical", isVertical());
        EventController.find(this).postEvent(event);
    }

    @Override
    public int getWidgetWidth() {
        // A width of 0 means unset, and the device width is reported instead; the height getter
        // below does the same with device height.
        return width == 0 ? Utils.deviceWidth() : width;
    }

    @Override
    public int getWidgetHeight() {
        return height == 0 ? Utils.deviceHeight() : height;
    }

    @Override
    public void setWidgetWidth(int width) {
        this.width = width;
    }

    @Override
    public void setWidgetHeight(int height) {
        this.height = height;
    }

    @Override
    public String getWidgetId() {
        return widgetId;
    }

    private boolean isVertical() {
        // Orientation comes only from the renderer, so any call made before applyRenderer has no
        // renderer to ask.
        return renderer.isVertical();
    }

    private void initViewPager(JSONArray subviews) {
        if (isVertical()) {
            viewPager = new VerticalPageScrollView(getContext());
        } else {
            viewPager = new HorizontalPageScrollView(getContext());
        }
        ((View) viewPager).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inserting at index 0 keeps the pager beneath the arrow, even if the arrow was added
        // first.
        addView((View) viewPager, 0);

        viewPager.setAdapter(new MyPagerAdapter(subviews));
        viewPager.setOnPageChangeListenr(this);
    }

    /**
     * Pages are built on demand from the JSON array; each page is wrapped in a FrameLayout painted
     * with the root background colour.
     */
    private class MyPagerAdapter implements PagerAdapter {

        private JSONArray source;

        public MyPagerAdapter(JSONArray source) {
            this.source = source;
        }

        private LNRenderer renderer() {
            return LNPageView.this.renderer;
        }

        @Override
        public int getPageCount() {
            return source.length();
        }

        @Override
        public View getPageView(int position) {
            // Entries that are not JSON objects give a null page view.
            JSONObject subRes = source.optJSONObject(position);
            FrameLayout container = null;
            if (subRes != null) {
                LNWidget page = renderer().renderWidget(subRes, null);
                Log.d(TAG, "getPageView: " + position + ", pageId:" + page.getWidgetId());
                pageIndexMap.put(page.getWidgetId(), position);
                // Stores the start time negated, so onEvent can add the finish time to get the
                // cost without a subtraction.
                pageCostMap.put(page.getWidgetId(), -SystemClock.elapsedRealtime());

                View pageView = (View) page;

                container = new FrameLayout(getContext());
                if (renderer().isVertical()) {
                    Log.d(TAG, "getPageView(" + position + ") - pageView.height:" + page.getWidgetHeight() + " deviceHeight:" + Utils.deviceHeight());
                    // A page shorter than the screen gets a full-screen container, so each page
                    // fills at least one screen. Taller pages wrap their content at screen width.
                    // A page reporting exactly the device height takes the wrap branch.
                    if(page.getWidgetHeight() < Utils.deviceHeight()){
                        container.setLayoutParams(new LinearLayout.LayoutParams(Utils.deviceWidth(), Utils.deviceHeight()));
                    }else{
                        container.setLayoutParams(new LinearLayout.LayoutParams(Utils.deviceWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    Log.d(TAG, "getPageView(" + position + ") - pageView.width:" + page.getWidgetWidth() + " deviceWidth:" + Utils.deviceWidth());
                    // Horizontal pages follow the same rule along the width: narrower than the
                    // screen means a full-screen container, otherwise wrap width at screen height.
                    if(page.getWidgetWidth() < Utils.deviceWidth()){
                        container.setLayoutParams(new LinearLayout.LayoutParams(Utils.deviceWidth(), Utils.deviceHeight()));
                    }else{
                        container.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Utils.deviceHeight()));
                    }
                }

                container.setBackgroundColor(bgColor);
                container.addView(pageView);
            }
            return container;
        }
    }
}
