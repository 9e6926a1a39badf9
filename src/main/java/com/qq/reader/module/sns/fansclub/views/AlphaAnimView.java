/*
 * Image view that dims while a list is scrolled and brightens again once scrolling stops. As an
 * AbsListView scroll listener, it fades from its current alpha to 0.3 when a touch scroll starts.
 * Once the list goes idle it waits 500 ms, then runs hideRunnable, which fades the view back to 1.
 * The two scroll fades share the state field so each can cancel the other mid-run. show and hide
 * are separate 200 ms fades that change visibility and do not touch that state.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.qq.reader.statistics.hook.view.HookImageView;

public class AlphaAnimView extends HookImageView implements OnScrollListener{
    public AlphaAnimView(Context context) {
        super(context);
    }

    public AlphaAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing happens unless the view is VISIBLE, so a hidden view never starts or schedules a
     * fade.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getVisibility() == VISIBLE) {
            // A fling changes nothing, so a view dimmed by the touch stays dimmed until the list
            // goes idle.
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (state != AnimState.HIDEING) {
                    fadeOut();
                }
                
            }else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                
            } else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                // Removing before posting keeps at most one pending restore, so repeated idle
                // events restart the 500 ms wait. When the view is not attached there is no
                // handler and nothing is scheduled.
                if (getHandler() != null) {
                    getHandler().removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, scrollDelay);
                }
            }

        }

    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        
    }

    /**
     * Despite its name, this runnable restores full alpha; it does nothing while a fade-in is
     * already running.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != AnimState.SHOWING) {
                fadeIn();
            }

        }
    };

    private enum AnimState {
        NONE, SHOWING, HIDEING
    }

    private AnimState state = AnimState.NONE;
    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;
    private long showDuration = 300;
    private long scrollDelay = 500;
    private float hiddenAlpha = 0.3f;

    /**
     * The fade starts from the current alpha, so an interrupted fade-out continues from where it
     * stopped.
     */
    private void fadeIn() {
        float curAlpha = getAlpha();
        if (curAlpha >= 1) {
            return;
        }

        // Cancelling the fade-out also fires its end listener, which sets NONE, before this
        // animator's start listener sets SHOWING.
        if (isHiding()) {
            if (fadeOutAnimator != null) {
                fadeOutAnimator.cancel();
            }
        }

        fadeInAnimator = createAlphaAnimator(curAlpha, 1, showDuration);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                state = AnimState.SHOWING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = AnimState.NONE;
            }
        });
        fadeInAnimator.start();

    }

    private void fadeOut() {
        float curAlpha = getAlpha();
        // For example, a view at 0.3 after a finished fade-out returns here on the next touch
        // scroll.
        if (curAlpha <= hiddenAlpha) {
            return;
        }

        // A new touch within the 500 ms idle wait drops the pending restore, so no fade-in fires
        // mid-scroll.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }

        // Cancelling the fade-in sets NONE through its end listener; the fade-out then starts from
        // the alpha the fade-in had reached.
        if (isShowing()) {
            if (fadeInAnimator != null) {
                fadeInAnimator.cancel();
            }
        }

        fadeOutAnimator = createAlphaAnimator(curAlpha, hiddenAlpha,
                showDuration);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                state = AnimState.HIDEING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = AnimState.NONE;
            }
        });
        fadeOutAnimator.start();
    }

    private Animator createAlphaAnimator(float start, float end, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha",
                new float[] { start, end });
        animator.setDuration(duration);
        return animator;
    }


    /**
     * Acts only when the view is not already VISIBLE. The animated path makes the view visible
     * when the fade starts and raises alpha to 1 over 200 ms. The plain path leaves alpha
     * unchanged.
     */
    public void show(boolean withAnim) {
        
        if (getVisibility() != View.VISIBLE) {
            if (withAnim) {
                float curAlpha = getAlpha();
                Animator animator = createAlphaAnimator(curAlpha, 1, 200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The animated path sets GONE only when the fade ends, so the view keeps its space during the
     * fade and is left at alpha 0.
     */
    public void hide(boolean withAnim) {

        if (getVisibility() != View.GONE) {
            if (withAnim) {
                float curAlpha = getAlpha();
                Animator animator = createAlphaAnimator(curAlpha, 0, 200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                    }
                });
                animator.start();
            } else {
                setVisibility(View.GONE);
            }
        }
    }
    
    private boolean isShowing() {
        return state == AnimState.SHOWING;
    }
    
    private boolean isHiding() {
        return state == AnimState.HIDEING;
    }

}
