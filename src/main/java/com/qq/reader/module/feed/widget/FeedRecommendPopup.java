/*
 * Shows a text banner in its own window at the top of the screen: it slides down, holds, slides
 * back up, and then the window is removed. The constructor inflates the content view and builds
 * the window parameters. show() wraps the view in a new FrameLayout, adds that as a window, and
 * runs a three-step AnimatorSet whose end listener removes the window. dismiss() only cancels the
 * set, which reaches the same removal. isShowing is shared by show() and the listener, so a second
 * show() does nothing until the window is gone.
 */
package com.qq.reader.module.feed.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.rom.RomUtils;

import java.lang.reflect.Field;

public class FeedRecommendPopup {
    private Context context;
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;
    private boolean isShowing = false;

    private View contentView;

    private AnimatorSet animatorSet = new AnimatorSet();

    private boolean isAnimating = false;

    private ObjectAnimator slideInAnimator = new ObjectAnimator();
    private ObjectAnimator stayAnimator = new ObjectAnimator();
    private ObjectAnimator slideOutAnimator = new ObjectAnimator();

    private boolean enabled = true;

    private boolean dismissing = false;

    /**
     * Null or empty content returns before context is set, so show() later returns at once and
     * nothing is displayed.
     */
    public FeedRecommendPopup(Context ctx, String content) {
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }

        context = ctx;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // For example, at a density of 3, dp(76.0F) is 228 px, so the window is 456 px tall while
        // the content inside stays 228 px.
        layoutParams.height = DisplayUtils.dp(76.0F) * 2;

        contentView = LayoutInflater.from(context).inflate(R.layout.feed_recommend_popup_view_layout, null);
        if (contentView != null) {
            TextView textView = contentView.findViewById(R.id.tv_recommend_popup_view_content);
            if (textView != null) {
                textView.setText(content);
            }

            ImageView imageView = contentView.findViewById(R.id.iv_recommend_popup_view_mask);
            AppConfig.ThemeConfig themeConfig = null;
            if (themeConfig.isShowMask(ReaderApplication.getApplicationImp())) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        // MIUI gets a panel window type and other systems a toast type; addWindowSafely adds a
        // further MIUI-only step around the add.
        if (RomUtils.isMiui()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.gravity = Gravity.TOP;
    }

    public void show() {
        if (context == null) {
            return;
        }

        if (isShowing) {
            return;
        }

        // A new container for each show, so the listener removes exactly the window added here.
        final FrameLayout container = new FrameLayout(context);
        try {
            addWindowSafely(windowManager, container, layoutParams);
        } catch (Throwable ignore) {
            //等于啥呢都没发生
        }
        // Set whether or not the add succeeded; a failing removeView in the end listener is
        // caught.
        isShowing = true;
        // A view can have only one parent, so the content is detached from the previous container
        // before it is added again.
        if (contentView.getParent() instanceof FrameLayout) {
            ((FrameLayout) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp(76.0F)));

        if (animatorSet != null) {
            //取消上次的动画任务
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();

        // Starts one content height above its resting place, so the banner slides down into view.
        slideInAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                new float[]{-DisplayUtils.dp(76.0F), 0});

        slideOutAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                new float[]{0, -DisplayUtils.dp(76.0F)});

        // A 0-to-0 animation that serves only as a 2000 ms pause between the two slides.
        stayAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                new float[]{0, 0});

        slideInAnimator.setDuration(500);
        slideOutAnimator.setDuration(500);
        stayAnimator.setDuration(2000);

        // Total run is 500 + 2000 + 500 = 3000 ms.
        animatorSet.playSequentially(slideInAnimator, stayAnimator, slideOutAnimator);

        animatorSet.start();

        // Added after start(), which still works because the end event comes only when the set
        // finishes or is cancelled.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Also reached from dismiss(), because cancelling an Android animator delivers
                // onAnimationEnd too.
                if (isShowing) {
                    try {
                        windowManager.removeView(container);
                    } catch (Throwable ignored) {

                    }
                    isShowing = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void dismiss() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * On MIUI, the static flag is true only around addView and is set back to false afterwards,
     * even if the add fails, since that exception is caught here.
     */
    private void addWindowSafely(WindowManager windowManager, View view, WindowManager.LayoutParams params) {
        if (RomUtils.isMiui()) {
            enableInternationalBuild(params);
        }
        try {
            windowManager.addView(view, params);
        } catch (Exception ignored) {
        }
        if (RomUtils.isMiui()) {
            restoreInternationalBuild();
        }
    }

    private void enableInternationalBuild(WindowManager.LayoutParams params) {
        setInternationalBuildFlag(true);
    }

    private void restoreInternationalBuild() {
        setInternationalBuildFlag(false);
    }

    /**
     * The field is static, so null is the receiver; any reflection failure is printed and
     * otherwise ignored.
     */
    private void setInternationalBuildFlag(boolean value) {
        try {
            Class cls = Class.forName("miui.os.Build");
            Field field = cls.getDeclaredField("IS_INTERNATIONAL_BUILD");
            field.setAccessible(true);
            field.setBoolean(null, value);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
