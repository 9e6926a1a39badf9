/*
 * Paged gallery widget: a ViewPager whose pages come from a JSON array, with a DotsView page
 * indicator layered over its bottom edge. MyPagerAdapter turns each array entry into a page: a
 * JSON widget description is rendered through the injected LNRenderer, and a string URL is shown
 * in an LNImageView. Readiness follows the first page only, so the gallery reposts 31000 or 31001
 * as its own when the widget at position 0 sends it. Events 30005 and 30006 decide whether the
 * parent may intercept touches, which keeps horizontal swipes in the pager except past its first
 * or last page.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.views.DotsView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LNGalleryView extends HookFrameLayout implements ViewPager.OnPageChangeListener, LNWidget {
    private static final String TAG = LNGalleryView.class.getSimpleName();
    private ViewPager viewPager;
    private String widgetId;
    private int height;
    private int width;
    private DotsView dotsView;
    /**
     * Set from the array length and used to detect the last page in the touch handling.
     */
    private int totalPage;
    private int currentPage;
    private LNRenderer renderer;
    /**
     * Recorded when the adapter instantiates position 0; until then, no child event matches.
     */
    private String firstPageId;

    public LNGalleryView(Context context) {
        super(context);
        widgetId = Utils.makeWidgetId(this);
    }

    @Override
    public void applyProperties(List<LNProperty> props) {
        JSONArray urls = null;
        for (LNProperty prop : props) {
            if ("subviews".equals(prop.getName())) {
                Object value = prop.getValue();
                // subviews is used only when it is a non-empty array, while imgUrlList is accepted
                // even when empty; if both appear, whichever comes later in the list wins.
                if (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
                    urls = (JSONArray) value;
                }

            } else if ("background".equals(prop.getName())) {
                setBackgroundColor(prop.getValueColor());

            } else if ("imgUrlList".equals(prop.getName())) {
                Object value = prop.getValue();
                if (value instanceof JSONArray) {
                    urls = (JSONArray) value;
                }
            }
        }
        if (urls != null) {
            // The pager is built before the dots so that it can be inserted at index 0 beneath
            // them.
            initViewPager(urls);
            initDotsView(urls.length());
        }
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean interceptProperty(String property) {
        return property.equals("subviews");
    }


    private void initDotsView(int totalPage) {
        dotsView = new DotsView(getContext(), totalPage);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The dots sit 30dp above the bottom edge, centered horizontally.
        layoutParams.bottomMargin = (int) Utils.dpToPx(30);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dotsView.setLayoutParams(layoutParams);
        super.addView(dotsView);
    }

    private void initViewPager(JSONArray urlList) {
        viewPager = new MyViewPager(getContext());
        // Keeps up to three pages on each side of the current one alive, so pages already rendered
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 places the pager beneath any views already added, so the dots draw on top.
        super.addView(viewPager, 0);
        viewPager.setAdapter(new MyPagerAdapter(urlList));
        viewPager.addOnPageChangeListener(this);
        totalPage = urlList.length();
        currentPage = 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reports the leftmost visible page during a drag, so currentPage can differ from the
        // selected page until onPageSelected runs.
        currentPage = position;
        Log.d(TAG, "onPageScrolled:" + position);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (dotsView != null) {
            dotsView.setPageSelect(position);
        }
        Log.d(TAG, "onPageSelected:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onEvent(EventMessage event) {
        if (event.getId() == 31000) {
            Object message = event.getMessage();
            if (message instanceof LNWidget) {
                LNWidget widget = (LNWidget) message;
                // Only the first page gates readiness; later pages loading or failing do not
                // affect it.
                if (widget.getWidgetId().equals(firstPageId)) {
                    EventController controller = EventController.find(this);
                    controller.postEvent(EventMessage.makeEvent(31000, this));
                }
            }
        } else if (event.getId() == 31001) {
            Object message = event.getMessage();
            if (message instanceof LNWidget) {
                LNWidget widget = (LNWidget) message;
                if (widget.getWidgetId().equals(firstPageId)) {
                    //TODO 加载多个，其中有一个失败
                    EventController.find(this).postEvent(EventMessage.makeEvent(31001, this));
                }
            }
        } else if (event.getId() == 30006) {
            requestDisallowInterceptTouchEvent(false);
        } else if (event.getId() == 30005) {
            // The horizontal drag offset is carried in the message, and the pagerVertical flag in
            // the extra message map; both are unboxed, so they must be present with these types.
            float mOffsetX = (Float) event.getMessage();
            boolean pagerVertical = (Boolean) event.getOtherMessage("pagerVertical");
            // Let the parent take over the touch only when swiping past the first or last page
            if (pagerVertical) {
                requestDisallowInterceptTouchEvent(true);
            } else if (mOffsetX > 0 && viewPager.getCurrentItem() == 0
                    || mOffsetX < 0 && viewPager.getCurrentItem() == totalPage - 1) {
                requestDisallowInterceptTouchEvent(false);
            } else {
                requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }

    @Override
    public int getWidgetWidth() {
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

    public class MyViewPager extends ViewPager {

        public MyViewPager(Context context) {
            super(context);
        }
    }

    /**
     * Each page's key object is the widget itself: instantiateItem returns the added view, which
     * is why isViewFromObject compares by identity and destroyItem casts the object back to a
     * View.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private JSONArray source;

        public MyPagerAdapter(JSONArray source) {
            this.source = source;
        }

        private LNRenderer renderer() {
            return LNGalleryView.this.renderer;
        }

        @Override
        public int getCount() {
            return source.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Missing entries, and entries that are neither objects nor strings, add no page view
            // and return null.
            Object value = source.opt(position);
            LNWidget widget = null;
            if (value != null) {
                if (value instanceof JSONObject) {
                    // Rendered with no parent, unlike LNFrameLayout, which passes itself.
                    widget = renderer().renderWidget((JSONObject) value, null);
                    if (widget == null) {
                        return null;
                    }
                    container.addView((View) widget);
                    // Position 0 can be instantiated again after being destroyed, and then
                    // firstPageId is replaced with the new widget's id.
                    if (position == 0) {
                        firstPageId = widget.getWidgetId();
                    }
                } else if (value instanceof String) {
                    LNImageView imageView = new LNImageView(getContext());
                    widget = imageView;
                    container.addView(imageView);
                    // The view is added to the container before its load starts.
                    imageView.setImageUrl((String) value);
                    if (position == 0) {
                        firstPageId = imageView.getWidgetId();
                    }
                }
            }
            return widget;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
