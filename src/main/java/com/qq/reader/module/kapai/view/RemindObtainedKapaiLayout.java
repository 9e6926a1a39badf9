/*
 * Plays a short reveal animation for an obtained card inside a reader page overlay. startAnimation
 * builds the animators and a one-shot Lottie clip, then slides and rotates the card container into
 * place. When that slide ends, its listener starts the tip fade-in, the Lottie clip and a delayed
 * swing loop. The swing loop runs twice per start and then reports the end to the external
 * listener. The cancel, end and release methods share a loopStopped flag with that loop so it does
 * not restart while being stopped.
 */
package com.qq.reader.module.kapai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.mask.MaskUtils;

public class RemindObtainedKapaiLayout extends HookFrameLayout {

    private FrameLayout kapaiContainer;
    private KapaiItemView kapaiItemView;
    private LottieAnimationView lottieView;
    private TextView tipView;
    private AnimatorSet kapaiAnimatorSet;
    private AnimatorSet tipAnimatorSet;
    private AnimatorSet loopAnimatorSet;
    private Animator.AnimatorListener animatorListener;
    private int startTranslationX;
    private int translateDistance;
    private int tipMarginLeft;
    private int tipStartX;
    private long animDuration;
    private long rotateDuration;
    private long tipDuration;
    private boolean lottieInitialized;
    private float swingDelta;
    private float maxRotation;
    /**
     * Counts finished swing runs within one start; the loop listener resets it to zero after the
     * second run.
     */
    int playCount;
    /**
     * Set by cancelAnimations and endAnimations and cleared by startAnimation; it keeps the loop
     * listener from restarting the swing set while it is being stopped.
     */
    private boolean loopStopped;
    /**
     * While true, dispatchDraw skips all child drawing, but the animators keep running.
     */
    private boolean hidden = false;

    public RemindObtainedKapaiLayout(Context context) {
        this(context, null);
    }

    public RemindObtainedKapaiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindObtainedKapaiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kapai_remind_obtained_layout, this, true);
        initDimens();
        findViews();
    }

    /**
     * The derived durations use integer math on 540 ms: the swing half is 540*7/9 = 420 ms and the
     * tip is 540*5/9 = 300 ms. The tip starts one margin to the left, at -tipMarginLeft, and
     * slides back to 0.
     */
    private void initDimens() {
        animDuration = 540;
        rotateDuration = animDuration * 7 / 9;
        tipDuration = animDuration * 5 / 9;
        swingDelta = 8;
        maxRotation = 15;
        startTranslationX = DisplayUtils.dp2px(-86f);
        translateDistance = getContext().getResources().getDimensionPixelSize(R.dimen.readerpage_chapter_kapai_translateX_distance);
        tipMarginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.readerpage_chapter_kapai_tip_margin_left);
        tipStartX = -tipMarginLeft;
    }

    /**
     * The asset folder and JSON are set only on the first call. A repeat count of 0 makes the clip
     * play once for each playAnimation call.
     */
    private void initLottie() {
        if (!lottieInitialized) {
            lottieView.setImageAssetsFolder("lottie/kapai/chapterEndPage/images");
            lottieView.setAnimation("lottie/kapai/chapterEndPage/data.json");
            lottieView.setRepeatCount(0);
            lottieInitialized = true;
        }
    }

    private void initAnimators() {
        // All three sets are built together; they are reused until the loop set loses its
        // repeat listener, and then built again.
        if (kapaiAnimatorSet == null || tipAnimatorSet == null || loopAnimatorSet.getListeners() == null) {
            kapaiAnimatorSet = new AnimatorSet();
            loopAnimatorSet = new AnimatorSet();
            tipAnimatorSet = new AnimatorSet();

            // The slide swings the card from -15° to +15° while it moves right by
            // translateDistance from startTranslationX, with both running for 540 ms.
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(kapaiContainer, "rotation", -maxRotation, maxRotation);
            rotationAnimator.setDuration(animDuration);
            rotationAnimator.setInterpolator(getInterpolator());
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(kapaiContainer, "translationX", (float) startTranslationX, (float) (startTranslationX + translateDistance));

            translationXAnimator.setDuration(animDuration);
            translationXAnimator.setInterpolator(getInterpolator());
            translationXAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Only the slide animator forwards the start event, so the external listener
                    // sees one start for each reveal.
                    if (animatorListener != null) {
                        animatorListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The tip, Lottie and swing loop are chained here rather than in the set.
                    // Because cancelling or ending the slide also ends it, this listener runs then
                    // too and starts the later stages.
                    super.onAnimationEnd(animation);
                    if (tipAnimatorSet != null) {
                        tipAnimatorSet.start();
                        lottieView.playAnimation();
                    }
                    if (loopAnimatorSet != null) {
                        loopAnimatorSet.start();
                    }
                }
            });
            kapaiAnimatorSet.play(rotationAnimator).with(translationXAnimator);

            ObjectAnimator tipTranslateAnimator = ObjectAnimator.ofFloat(tipView, "translationX", (float) tipStartX, (float) (tipStartX + tipMarginLeft));
            tipTranslateAnimator.setDuration(tipDuration);
            tipTranslateAnimator.setInterpolator(getInterpolator());
            ObjectAnimator tipAlphaAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1f);
            tipAlphaAnimator.setDuration(tipDuration);

            // The tip begins 120 ms after the slide ends. It moves in and fades from 0 to 1 over
            // 300 ms.
            tipAnimatorSet.setStartDelay(120);
            tipAnimatorSet.play(tipTranslateAnimator).with(tipAlphaAnimator);

            // One swing run goes 15° → 7° → 15° (maxRotation minus swingDelta 8), with each half
            // taking 420 ms.
            ObjectAnimator rotationAnimatorReduce = ObjectAnimator.ofFloat(kapaiContainer, "rotation", maxRotation, maxRotation - swingDelta);
            rotationAnimatorReduce.setDuration(rotateDuration);
            ObjectAnimator rotationAnimatorIncrease = ObjectAnimator.ofFloat(kapaiContainer, "rotation", maxRotation - swingDelta, maxRotation);
            rotationAnimatorIncrease.setDuration(rotateDuration);
            // The first run waits 1200 ms, and the listener sets the delay to 0 for the immediate
            // second run.
            loopAnimatorSet.setStartDelay(1200);
            loopAnimatorSet.play(rotationAnimatorReduce).before(rotationAnimatorIncrease);
            loopAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Worked case: the first end sets playCount to 1 and restarts with no delay.
                    // The second end sets it to 2, so the else branch restores the 1200 ms delay,
                    // zeroes the count and notifies the end. A cancel or end with loopStopped set
                    // goes straight to that branch.
                    playCount++;
                    if (playCount < 2 && !loopStopped) {
                        loopAnimatorSet.setStartDelay(0);
                        loopAnimatorSet.start();
                    } else {
                        loopAnimatorSet.setStartDelay(1200);
                        playCount = 0;
                        if (null != animatorListener) {
                            Logger.i("RemindObtainedKapaiLayo", "onAnimationEnd: ");
                            animatorListener.onAnimationEnd(animation);
                        }
                    }
                }
            });
        }

    }

    private void findViews() {
        kapaiContainer = (FrameLayout) ViewHolderUtils.findCachedView(this, R.id.fl_kapai);

        kapaiItemView = (KapaiItemView) ViewHolderUtils.findCachedView(this, R.id.kapai_item_view);

        lottieView = (LottieAnimationView) ViewHolderUtils.findCachedView(this, R.id.lav_kapai);

        tipView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_tip);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any exception from drawing the children is logged and swallowed, so that frame draws
        // nothing.
        if (!hidden) {
            try {
                super.dispatchDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    public void setHide(boolean hide) {
        this.hidden = hide;
    }

    /**
     * 判断是否正在动画
     */
    public boolean isAnimating() {
        // The loop set is checked with isStarted rather than isRunning because during its 1200 ms
        // start delay it is started but not yet running. That counts as animating, so
        // startAnimation will not restart it.
        return ((kapaiAnimatorSet != null && kapaiAnimatorSet.isRunning())
                || (tipAnimatorSet != null && tipAnimatorSet.isRunning())
                || (loopAnimatorSet != null && loopAnimatorSet.isStarted()));
    }

    private TimeInterpolator getInterpolator() {
        // Cubic Bezier ease-in-out with control points (0.3, 0) and (0.7, 1). A new instance is
        // made for each animator.
        return PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1);
    }

    public void startAnimation() {
        if (!isAnimating()) {
            lottieView.setVisibility(VISIBLE);
            tipView.setVisibility(VISIBLE);
            // Alpha is zeroed before the tip becomes visible, so it stays invisible through the
            // slide and the 120 ms delay until the fade begins.
            tipView.setAlpha(0f);
            initLottie();
            initAnimators();
            // Cleared after a stop so the new loop can run its second pass.
            loopStopped = false;
            if (kapaiAnimatorSet != null) {
                Logger.i("RemindObtainedKapaiLayo", "play: kapaiAnimatorSet");
                kapaiAnimatorSet.start();
            }
        }
    }

    public void resetViews() {
        // Puts the card in its pose at the end of the slide (start plus distance, +15°) and hides
        // the tip and Lottie view, so it shows the settled state without animating.
        kapaiContainer.setTranslationX(startTranslationX + translateDistance);
        lottieView.setVisibility(GONE);
        tipView.setVisibility(GONE);
        kapaiContainer.setRotation(maxRotation);
    }

    public void setKapaiData(KapaiDetailInfo kapaiInformation) {
        // A null info or a missing item view leaves the card unchanged. Otherwise the card shows
        // only its image, with the night filter, and the role-name row.
        if (kapaiInformation != null && kapaiItemView != null) {
            kapaiItemView.bindData(kapaiInformation);
            MaskUtils.applyNightFilter(kapaiItemView.getKapaiImg());
            kapaiItemView.getKapaiName().setVisibility(GONE);
            kapaiItemView.getRatingLayout().setVisibility(GONE);
            kapaiItemView.getRoleNameLayout().setVisibility(VISIBLE);
        }
    }

    public void setTipTextColor(int themeColor) {
        // A color of 0 is ignored. The tip background is tinted with MULTIPLY and its alpha is set
        // to 10 out of 255.
        if (themeColor != 0 && tipView != null) {
            tipView.setTextColor(themeColor);
            tipView.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            tipView.getBackground().mutate().setAlpha(10);
        }
    }

    public void cancelAnimations() {
        // The flag is set first because cancelling the loop set fires its end listener, which
        // would otherwise restart it. The slide is cancelled before the tip and loop because its
        // end listener starts them.
        loopStopped = true;
        if (kapaiAnimatorSet != null) {
            kapaiAnimatorSet.cancel();
        }
        if (tipAnimatorSet != null) {
            tipAnimatorSet.cancel();
        }
        if (loopAnimatorSet != null) {
            loopAnimatorSet.cancel();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    public void endAnimations() {
        // Ending jumps each animator to its final values. The order matters because ending the
        // slide starts the tip, Lottie and loop through its listener, and the following calls stop
        // them again.
        loopStopped = true;
        if (kapaiAnimatorSet != null) {
            kapaiAnimatorSet.end();
        }
        if (tipAnimatorSet != null) {
            tipAnimatorSet.end();
        }
        if (loopAnimatorSet != null) {
            loopAnimatorSet.end();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    public void clearListeners() {
        // With the field cleared, the loop's final branch and the slide's start forwarding have
        // nobody left to notify.
        animatorListener = null;
        // The slide-end listener sits on the translation animator, not on a set, so it stays. The
        // loop set's own repeat listener is removed with the others, so the sets are rebuilt on
        // the next start.
        if (kapaiAnimatorSet != null) {
            kapaiAnimatorSet.removeAllListeners();
        }
        if (tipAnimatorSet != null) {
            tipAnimatorSet.removeAllListeners();
        }
        if (loopAnimatorSet != null) {
            loopAnimatorSet.removeAllListeners();
        }
    }

    public void releaseAnimations() {
        // Listeners are removed before cancelling, so the cancel does not deliver an end event to
        // the external listener. It also removes the loop's restart listener, so the next start
        // rebuilds all three sets.
        clearListeners();
        cancelAnimations();
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        // Replaces any earlier listener. It receives the slide's start and the end of the loop's
        // second swing run, or the loop's end when it is stopped.
        animatorListener = listener;
    }

    public Animator.AnimatorListener getAnimatorListener() {
        return animatorListener;
    }
}
