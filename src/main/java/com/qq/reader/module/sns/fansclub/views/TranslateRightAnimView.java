/*
 * Side-docked task widget that shows task progress and an optional reward icon, and slides mostly
 * off to the right while its list is dragged. As a list scroll listener, it slides out on touch
 * scrolling and slides back 500 ms after scrolling goes idle. slideIn and slideOut cancel each
 * other's running animator and share animState, which also blocks repeating the same slide. show
 * and hide make the whole view appear or leave completely.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 任务控件
 *
 */
public class TranslateRightAnimView extends HookLinearLayout implements AbsListView.OnScrollListener {
    private ImageView giftIcon; // 任务完成奖励图标（图片样式），没有图时显示恭喜弹框（文字样式）
    private ViewGroup entranceLayout; // 按钮布局，点击展示任务详情页面
    private TextView infoText; // 任务完成进度信息文本
    private ImageView tipsIcon; // 任务完成弹框图片

    /**
     * 是否展示奖励信息
     */
    private boolean tipsVisible;

    /**
     * 任务奖励图标
     */
    private String tipsImageUrl;

    /**
     * 收起展开动画时长
     */
    private int showDuration = 300;
    /**
     * Wait in milliseconds after scrolling goes idle before sliding back in.
     */
    private int hideDelay = 500;

    private Animator hideAnimator, showAnimator;
    private int entranceWidth; // 按钮宽度
    private int viewWidth; // 布局view宽度

    private AnimState animState = AnimState.NONE; // 展开收起动画状态
    private Runnable hideRunnable; // 停止滚动后延时展开的runnable


    public TranslateRightAnimView(Context context) {
        this(context, null);
    }

    public TranslateRightAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateRightAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fansclub_today_task, this);

        // Slides the view back in unless a slide-in is already running; it is posted when
        // scrolling goes idle.
        hideRunnable = new Runnable() {
             @Override
             public void run() {
                 if (animState != AnimState.SHOWING) {
                    slideIn();
                 }
             }
        };

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups happen here, and every method that uses these fields assumes this has run.
        giftIcon = findViewById(R.id.fansclub_taskgift);
        entranceLayout = findViewById(R.id.fansclub_task_entrance);
        infoText = findViewById(R.id.fansclub_today_task_info);
        tipsIcon = findViewById(R.id.fansclub_today_tips);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        // Widths come from the measure pass; an entrance 60 px wide gives entranceWidth 55. A
        // width under 5 px leaves the previous value, which starts at 0.
        int measuredWidth = entranceLayout.getMeasuredWidth();
        // 收起靠右露出5像素
        if (measuredWidth >= 5) {
            measuredWidth -= 5;
            entranceWidth = measuredWidth;
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        // Listeners are removed before end() so that ending does not fire onAnimationEnd and reset
        // animState on a detached view.
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.end();
            hideAnimator = null;
        }

        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.end();
            showAnimator = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events are ignored while the view is not VISIBLE; a fling changes nothing.
        if (getVisibility() == View.VISIBLE) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                // Dragging slides out unless a slide-out is already running.
                if (animState != AnimState.HIDEING) {
                    slideOut();
                }
            } else if (scrollState == SCROLL_STATE_FLING) {

            } else if (scrollState == SCROLL_STATE_IDLE) {
                // getHandler is null while detached, so no slide-back is scheduled then. Otherwise
                // any pending slide-back is replaced by one due 500 ms from now.
                if (getHandler() != null) {
                    getHandler().removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, hideDelay);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 设置任务提示奖励小图标
     * @param show
     */
    public void setTipsVisible(Context context,boolean show) {
        // Uses the URL stored by the last bind; before any bind it is null, so the text-style tip
        // shows when tips are on.
        this.tipsVisible = show;
        updateTips(context,tipsImageUrl);
    }

    /**
     * 更新任务信息
     * @param info
     */
    public void bind(Context context,TaskInfo info) {
        // A null info leaves every view as it was.
        if (info == null) {
            return;
        }
        this.tipsVisible = info.showTips;

        tipsImageUrl = info.imageUrl;

        updateTips(context,info.imageUrl);

        // Progress is shown as completed/total, for example 2/5.
        infoText.setText(String.format("%d/%d", info.completedCount, info.totalCount));
    }

    private void updateTips(Context context,String imageUrl) {
        // With tips on, a non-empty URL shows the image icon and hides the text tip, while an
        // empty or null URL shows the text tip instead. With tips off, both are hidden.
        if (tipsVisible) {
            if (!TextUtils.isEmpty(imageUrl)) {
                giftIcon.setVisibility(VISIBLE);
                ImageLoader.getInstance(context).displayImage(imageUrl,giftIcon);

                tipsIcon.setVisibility(GONE);
            } else {
                giftIcon.setVisibility(GONE);
                tipsIcon.setVisibility(VISIBLE);
            }
        } else {
            giftIcon.setVisibility(GONE);
            tipsIcon.setVisibility(GONE);
        }
    }

    public void setOnChildClickListener(OnClickListener clickListener) {
        // A null listener leaves the current listeners in place.
        if (clickListener != null) {
            giftIcon.setOnClickListener(clickListener);
            entranceLayout.setOnClickListener(clickListener);
        }
    }

    private void slideIn() {
        // A translation of 0 or less means the view is already fully in, so nothing is animated.
        if (getTranslationX() <= 0) {
            return;
        }
        // A running slide-out is cancelled so that two animators never drive translationX
        // together.
        if (isHiding()) {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
        }

        showAnimator = createTranslateAnimator(getTranslationX(), 0, showDuration);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animState = AnimState.SHOWING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animState = AnimState.NONE;
            }


        });
        showAnimator.start();
    }

    private void slideOut() {
        // Returns early when the view is already out by the full entranceWidth. Otherwise any
        // pending slide-back is cancelled first so it cannot undo this slide.
        if (Math.abs(getTranslationX()) >= entranceWidth) {
            return;
        }

        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }
        if (isShowing()) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
        }

        hideAnimator = createTranslateAnimator(getTranslationX(), entranceWidth, showDuration);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animState = AnimState.HIDEING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animState = AnimState.NONE;
            }
        });
        hideAnimator.start();
    }

    private boolean isShowing() {
        return animState == AnimState.SHOWING;
    }

    private boolean isHiding() {
        return animState == AnimState.HIDEING;
    }

    private enum AnimState {
        NONE,
        SHOWING,
        HIDEING,
    }

    private Animator createTranslateAnimator(float start, float end, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", start, end);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * 展示任务布局
     * @param animation
     */
    public void show(boolean animation) {
        // An animated show starts from the current offset, and visibility flips to VISIBLE at
        // animation start so the slide can be seen.
        if (getVisibility() != VISIBLE) {
            if (animation) {
                Animator animator = createTranslateAnimator(getTranslationX(), 0, 200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }
                });
                animator.start();
            } else {
                setVisibility(VISIBLE);
            }
        }

    }

    /**
     * 隐藏任务布局
     * @param animation
     */
    public void hide(boolean animation) {
        if (getVisibility() != GONE) {
            if (animation) {
                // Slides out by the full view width, then sets GONE at the end. The translation
                // stays at viewWidth, so a later animated show slides back from there.
                Animator animator = createTranslateAnimator(getTranslationX(), viewWidth, 200);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }
                });
                animator.start();
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Plain data holder read by bind.
     */
    public static class TaskInfo {
        /**
         * 任务完成个数
         */
        public int completedCount;
        /**
         * 总任务个数
         */
        public int totalCount;
        /**
         * 是否展示任务完成奖励信息
         */
        public boolean showTips;
        /**
         * 图标url
         */
        public String imageUrl;
    }
}
