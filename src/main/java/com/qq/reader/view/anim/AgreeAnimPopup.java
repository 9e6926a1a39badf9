/*
 * Plays a one-shot Lottie animation in a popup laid over an anchor image, hiding and disabling the
 * anchor and disabling a target view while it runs. showNormal and showBig build size, offset and
 * asset parameters. createAndShow then posts to the anchor, where it positions the popup with
 * calculateLocation, keeps it under a top limit and starts playback. On every animation frame the
 * anchor's current position is compared with the y recorded at show time, and if it has moved the
 * popup fades out early. Both the normal end and the fade-out go through onAnimationFinished,
 * which restores the anchor and target before dismissing.
 */
package com.qq.reader.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class AgreeAnimPopup extends PopupWindow {
    /**
     * Held weakly so the popup does not keep the anchor and target views alive; every use checks
     * the result of get() for null.
     */
    private WeakReference<ImageView> anchorView;
    private WeakReference<View> targetView;
    /**
     * Checked in dismiss: when it is an Activity that is finishing, the window is not dismissed.
     */
    private Context context;
    private AnimParams params;
    /**
     * Screen y of the popup computed when it was shown; the frame listener compares newly computed
     * positions with it to detect that the anchor moved.
     */
    private int lastY;
    private LottieAnimationView animationView;
    /**
     * While set, every animation frame runs the position check.
     */
    private boolean followAnchor = true;

    public AgreeAnimPopup(final Context context, ImageView anchorView, View target, AnimParams params) {
        // The window size comes from params, so params must be non-null here.
        super(params.width, params.height);
        this.context = context;
        this.anchorView = new WeakReference<>(anchorView);
        this.targetView = new WeakReference<>(target);
        this.params = params;
        setup(context, params);
    }

    /**
     * Inflates the content, loads the Lottie images folder and animation file named in params, and
     * wires the listeners: start hides and disables the anchor and disables the target, end routes
     * to onAnimationFinished, and each frame checks the anchor position while followAnchor is set.
     * Looping is off, so the end callback fires after a single pass.
     */
    private void setup(Context context, AnimParams params) {
        View root = LayoutInflater.from(context).inflate(R.layout.popup_agree_anim_layout, null);
        setContentView(root);
        animationView = root.findViewById(R.id.lottie_view);
        animationView.setImageAssetsFolder(params.imageFolder);
        animationView.setAnimation(params.animationFile);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ImageView view = anchorView.get();
                if (view != null) {
                    view.setClickable(false);
                    view.setVisibility(View.INVISIBLE);
                }
                View target = targetView.get();
                if (target != null) {
                    target.setClickable(false);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationFinished();
            }
        });
        animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (followAnchor) {
                    updatePosition();
                }
            }
        });
        animationView.loop(false);
        setOutsideTouchable(false);
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    /**
     * Does not move the window: it recomputes where the popup would sit for the anchor now and, if
     * that y differs from lastY by more than 10 px, shows the anchor again and fades the content
     * alpha from 1 to 0 over 500 ms, then finishes. Example: lastY 384 and a new y of 370 differ
     * by 14 and trigger the fade; 378 would not.
     */
    private void updatePosition() {
        ImageView view = anchorView.get();
        if (getContentView() != null && isShowing() && view != null) {
            int[] loc = calculateLocation(view, params);
            if (Math.abs(lastY - loc[1]) > 10) {
                view.setVisibility(View.VISIBLE);
                lastY = loc[1];
                // Stops further frame checks so only one fade-out is started while it runs.
                followAnchor = false;
                ObjectAnimator hide = ObjectAnimator.ofFloat(getContentView(), "alpha", 1, 0);
                hide.setDuration(500);
                hide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onAnimationFinished();
                    }
                });
                hide.start();
            }
        }
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    /**
     * Stops a running animation first, then dismisses the window unless the owning Activity is
     * finishing; with a context that is not an Activity it dismisses directly.
     */
    @Override
    public void dismiss() {
        if (isShowing() && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    /**
     * Early close for callers; it goes through onAnimationFinished so the anchor and target are
     * restored, not only the window closed.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            onAnimationFinished();
        }
    }

    /**
     * Does nothing once the popup is no longer showing. Re-enables the target and makes the anchor
     * visible and clickable, then dismisses. When the anchor has a Handler the dismiss is posted
     * to run after the current callback; without one, or if any step throws, it dismisses at once.
     */
    private void onAnimationFinished() {
        if (isShowing()) {
            View v = targetView.get();
            if (v != null) {
                v.setClickable(true);
            }
            ImageView view = anchorView.get();
            if (view != null) {
                try {
                    view.setVisibility(View.VISIBLE);
                    view.setClickable(true);
                    if (view.getHandler() != null) {
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    /**
     * Centres the popup horizontally on the anchor and aligns its bottom with the anchor's bottom,
     * then adds the offsets; returns {0, 0} when either argument is null. Example: an anchor at
     * (100, 500) measuring 40x40 with params 120x160 and offsets -3 and 4 gives x = 100 - 40 - 3 =
     * 57 and y = 500 - 120 + 4 = 384. It reads measured sizes, so the anchor must already be
     * measured.
     */
    public static int[] calculateLocation(ImageView view, AnimParams params) {
        int[] loc = new int[2];
        if (view != null && params != null) {
            view.getLocationOnScreen(loc);
            loc[0] = loc[0] - (params.width - view.getMeasuredWidth()) / 2 + params.offsetX;
            loc[1] = loc[1] - (params.height - view.getMeasuredHeight()) + params.offsetY;
        }
        return loc;
    }

    public static AgreeAnimPopup showNormal(Activity activity, ImageView view, View target, boolean statusBarOffset) {
        // Offsets are given in dp and converted to pixels; the negative x shifts the popup left.
        int offsetX = -DisplayUtils.dpToPx(1.7f);
        int offsetY = DisplayUtils.dpToPx(2);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        AnimParams params = new AnimParams(
                (int) resources.getDimension(R.dimen.comment_agree_anim_width),
                (int) resources.getDimension(R.dimen.comment_agree_anim_height),
                offsetX, offsetY,
                "lottie/agree/normal/images",
                "lottie/agree/normal/data.json");
        // Only the normal variant lets the caller turn off the top limit applied in createAndShow;
        // showBig keeps the default of true.
        params.statusBarOffset = statusBarOffset;
        return createAndShow(activity, view, target, params);
    }

    public static AgreeAnimPopup showBig(Activity activity, ImageView view, View target) {
        int offsetX = -DisplayUtils.dpToPx(4.7f);
        int offsetY = DisplayUtils.dpToPx(1.4f);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        AnimParams params = new AnimParams(
                (int) resources.getDimension(R.dimen.comment_agree_anim_big_width),
                (int) resources.getDimension(R.dimen.comment_agree_anim_big_height),
                offsetX, offsetY,
                "lottie/agree/big/images",
                "lottie/agree/big/data.json");
        return createAndShow(activity, view, target, params);
    }

    /**
     * Returns null when the activity, its window or its decor view is missing, or when posting
     * throws. Otherwise the popup is returned at once, before it is shown: positioning, showing
     * and playback run later from the anchor's message queue, after layout, so measured sizes and
     * the screen location are valid. With a null anchor the popup is returned but never shown.
     */
    private static AgreeAnimPopup createAndShow(final Activity activity, final ImageView view, final View target, final AnimParams params) {
        AgreeAnimPopup popup = null;
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            final AgreeAnimPopup popup1 = new AgreeAnimPopup(activity, view, target, params);
            if (view != null) {
                try {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] loc = calculateLocation(view, params);
                            // Records the y at show time so later frame checks can tell whether
                            // the anchor has moved.
                            popup1.setLastY(loc[1]);
                            popup1.showAtLocation(activity.getWindow().getDecorView(),
                                    Gravity.NO_GRAVITY, loc[0], loc[1]);
                            int minY = 0;
                            // The limit applies only when statusBarOffset is set and the version
                            // is above Lollipop, taking AppConfig.selectedTab as it stands;
                            // otherwise it stays 0.
                            if (params.statusBarOffset && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                minY = AppConfig.selectedTab;
                            }
                            // keep the animation below the top limit by scrolling its content
                            if (loc[1] < minY) {
                                // Example: minY 80 and y 50 scroll the content by 30, so its top
                                // 30 px are clipped.
                                popup1.getContentView().setScrollY(minY + -loc[1]);
                            }
                            // Playback is posted once more so it starts after the window has been
                            // shown.
                            popup1.getAnimationView().post(new Runnable() {
                                @Override
                                public void run() {
                                    popup1.getAnimationView().playAnimation();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return popup;
                }
            }
            popup = popup1;
        }
        return popup;
    }

    /**
     * Per-variant window size and offsets in pixels plus Lottie asset paths; statusBarOffset
     * defaults to true.
     */
    private static class AnimParams {
        int width;
        int height;
        int offsetX;
        int offsetY;
        String imageFolder;
        String animationFile;
        boolean statusBarOffset = true;

        public AnimParams(int width, int height, int offsetX, int offsetY, String imageFolder, String animationFile) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.imageFolder = imageFolder;
            this.animationFile = animationFile;
        }
    }
}
