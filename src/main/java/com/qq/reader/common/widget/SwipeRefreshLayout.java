package com.qq.reader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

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
    private OnDispatchEventListener dispatchEventListener;
    private float downY;
    private boolean swiping;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public void showHintText(String text, final TextView hintView) {
        if (hintView == null) {
            return;
        }
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        hintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(View.GONE);
            }
        }, 1500);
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
