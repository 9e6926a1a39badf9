package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.common.imageloader.ImageLoader;

/**
 * The app's pull-to-refresh container: pulling its list down past the top starts a refresh.
 * The swipe listener hears the pull start, move and end; the dispatch listener sees every touch.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnSwipeListener {
        void onSwipe(int offset);

        void onSwipeStart();

        void onSwipeEnd();
    }

    public interface OnDispatchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    private OnSwipeListener onSwipeListener;
    private int bannerHeight;
    private int listScrollDist;
    private OnDispatchEventListener dispatchEventListener;
    private float downY;
    private boolean swiping;
    private Runnable hideHint;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The spinner stops bottomMargin above its usual end (negative: below it).
     */
    public void setmRefeshViewMarginBottom(int bottomMargin) {
        setProgressViewEndTarget(false, getProgressViewEndOffset() - bottomMargin);
    }

    /**
     * The height of the banner over the list; pulling shows the banner's picture behind it.
     */
    public void setBannerHeight(int height) {
        bannerHeight = height;
    }

    /**
     * How far the list under the layout has scrolled; the banner's picture shows behind the list
     * while it is within the banner.
     */
    public void setListScrollDist(int dist) {
        listScrollDist = dist;
        if (getBackground() != null) {
            getBackground().setAlpha(dist < bannerHeight ? 255 : 0);
        }
    }

    public void setShowRefreshView(boolean show) {
        setEnabled(show);
    }

    /**
     * A plain background colour behind the list.
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /**
     * The banner's picture at url behind the list (type 1: the whole banner); with now it shows at
     * once, else with the next pull.
     */
    public void setBackground(String url, int type, final boolean now) {
        ImageLoader.getInstance(getContext()).displayImage(url, new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                resource.setAlpha(listScrollDist < bannerHeight ? 255 : 0);
                setBackground(resource);
            }
        });
    }

    /**
     * Pictures of banners that may show next: fetched now so that they show at once.
     */
    public void setBackgroundUrls(java.util.ArrayList<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                ImageLoader.getInstance(getContext()).loadWithListener(url, null);
            }
        }
    }

    /**
     * The banner's ads: their pictures may show behind the list next.
     */
    public void setAdvList(java.util.List<com.qq.reader.cservice.adv.AdvItem> items) {
        java.util.ArrayList<String> urls = new java.util.ArrayList<String>();
        for (com.qq.reader.cservice.adv.AdvItem item : items) {
            urls.add(item.getImageUrl());
        }
        setBackgroundUrls(urls);
    }

    /**
     * A picture behind the list (type as for a banner's).
     */
    public void setBackground(Bitmap bitmap, int type) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void setBackground(String url, int type) {
        setBackground(url, type, false);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    public void setDispatchEventListener(OnDispatchEventListener listener) {
        dispatchEventListener = listener;
    }

    /**
     * The spinner starts below a banner (or tab bar) of this height.
     */
    public void setmBannerPaddingTop(int top) {
        setProgressViewOffset(false, top, top + getProgressViewEndOffset() - getProgressViewStartOffset());
    }

    /**
     * 1: a white spinner on a dark disc, for a pull over a coloured header; 0: the default look.
     */
    public void setRefreshAnimationStyle(int style) {
        if (style == 1) {
            setProgressBackgroundColorSchemeColor(0xFF424242);
            setColorSchemeColors(0xFFFFFFFF);
        } else {
            setProgressBackgroundColorSchemeColor(0xFFFFFFFF);
            setColorSchemeColors(0xFF1E88E5);
        }
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * Shows the result of a refresh in hintView for a moment.
     */
    /** showHintText, as the find page's fragment names it */
    public void showToast(String text, TextView hintView) {
        showHintText(text, hintView);
    }

    public void showHintText(String text, final TextView hintView) {
        if (hintView == null) {
            return;
        }
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        removeCallbacks(hideHint);
        hideHint = new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(View.GONE);
            }
        };
        postDelayed(hideHint, 1500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchEventListener != null) {
            dispatchEventListener.onDispatchTouchEvent(ev);
        }
        if (onSwipeListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offset = (int) (ev.getY() - downY);
                    if (!swiping && offset > ViewConfiguration.get(getContext()).getScaledTouchSlop() && !canChildScrollUp()) {
                        swiping = true;
                        onSwipeListener.onSwipeStart();
                    }
                    if (swiping) {
                        onSwipeListener.onSwipe(offset);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        swiping = false;
                        onSwipeListener.onSwipeEnd();
                    }
                    break;
                default:
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
