/*
 * Spawns a flying heart and a "+1" label for each click and for each repeat while a long press
 * lasts, lowering limitCount once per heart. Clicks within 500 ms of each other form one round,
 * each restarting resetRunnable; when it fires, or when a long press ends, the round's tapCount
 * goes to onHeartCountUpdated and is cleared. onHeartCountChanged fires for every heart, and
 * onLimitReached when a logged-in user clicks with none left or a long press uses the last one.
 * animatingCount follows running animator sets for hasPendingAnimations, and hidden suppresses
 * drawing of the children.
 */
package com.qq.reader.module.readpage.business.redheart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.Random;

public class RedHeartLayout extends HookRelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private boolean hasLastTap;
    private int touchX;
    private int touchY;
    /**
     * Hearts played in the current round; cleared to 0 whenever a round is reported.
     */
    private int tapCount;
    private Context context;
    private int animatingCount;//正在执行动画的数量
    /**
     * Cleared on every up or cancel, which makes the repeating long-press runnable report the
     * round on its next run.
     */
    private boolean isLongPressing;//是否长按中

    private long lastTapTime;
    private Drawable heartDrawable;
    /**
     * Interval between long-press hearts: 150 ms gives roughly six or seven hearts a second.
     */
    private long animationDuration = 150L;
    private OnRedHeartListener listener;

    public RedHeartLayout(Context context) {
        super(context);
        init(context);
    }

    public RedHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RedHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setClipChildren(false);
        setClipToPadding(false);
        // One drawable instance is set on every heart view, and its intrinsic size fixes each
        // heart's layout size.
        heartDrawable = getResources().getDrawable(R.drawable.ic_red_heart);
        // Hearts start at 0.6, dip to 0.5, return to 0.6 and then grow to 1.5 while flying away.
        scaleNormal = 0.6f;
        scaleSmall = 0.5f;
        scaleLarge = 1.5f;
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * 设置隐藏
     * @param hide 是否隐藏
     */
    public void setHide(boolean hide) {
        hidden = hide;
    }

    /**
     * 设置剩余可点赞数量
     * @param limitCount 剩余可点赞数量
     *
     */
    public void setLimitCount(int limitCount) {
        // Zero is allowed and means no heart can be played; click and long click then take their
        // out-of-hearts paths.
        if (limitCount < 0) {
            throw new IllegalArgumentException("limitCount must >=0");
        }
        this.limitCount = limitCount;
    }

    /**
     * 获取剩余可点赞数量
     */
    public int getLimitCount() {
        return limitCount;
    }

    public void setSupportLongClick(boolean supportLongClick) {
        this.supportLongClick = supportLongClick;
    }

    public void setOnRedHeartListener(OnRedHeartListener listener) {
        this.listener = listener;
    }

    private boolean hidden = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // While hidden the hearts are not drawn, but animations still run and counts still change.
        if (!hidden) {
            try {
                // An exception thrown while drawing children is logged and swallowed rather than
                // ending the draw pass with an error.
                super.dispatchDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(getClass().getSimpleName(), e.getMessage());
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up or cancel ends a long press; super is still called afterwards so click and long-click
        // detection keep working.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            long doubleClickTime = System.currentTimeMillis();
            if (limitCount > 0) {
                if (hasLastTap && doubleClickTime - lastTapTime <= 500) {
                }
            }
            lastTapTime = doubleClickTime;
            hasLastTap = true;
            isLongPressing = false;
        }
        return super.onTouchEvent(event);
    }

    private boolean supportLongClick = true;

    private void notifyLimitReached() {
        if (listener != null) {
            listener.onLimitReached();
        }
    }

    /**
     * Used until setLimitCount is called.
     */
    private int limitCount = 1000;

    /**
     * 播放一次点赞动画并扣减可点赞数量
     */
    private void playHeartAnimation(int type, final int x, final int y) {


        // Heart and "+1" positions come only from the view's current size, so a view not yet laid
        // out places them at 0.
        int center = getWidth() / 2;

        int centerY = getHeight() / 2;

        final ImageView heart = createHeartImage(center, centerY);

        final TextView plusOne = createPlusOneText(center, centerY);

        addView(heart);
        addView(plusOne);
        // Counters change before any animation runs; both callers check limitCount > 0 first,
        // which keeps it from going below 0.
        tapCount++;
        limitCount--;

        //通知本轮点赞数变化
        if (listener != null) {
            listener.onHeartCountChanged(tapCount);
        }

        //播放点赞动画
        AnimatorSet animatorSet = new AnimatorSet();
        // First heart of a round: fades in while shrinking 0.6 to 0.5 over 100 ms, returns to 0.6
        // at 150 ms, then from 400 ms rises 600 px and drifts 300 px right over 800 ms with the
        // "+1", fading out over 300 ms and growing to 1.5 over 700 ms.
        if (type==1) {
            animatorSet.play(createPropertyAnimator(heart, "scaleX", this.scaleNormal, this.scaleSmall, 100, 0)).with(createPropertyAnimator(heart, "scaleY", this.scaleNormal, this.scaleSmall, 100, 0)).with(createFadeAnimator(heart, 0, 1f, 100, 0))
                    .with(createPropertyAnimator(heart, "scaleX", this.scaleSmall, this.scaleNormal, 50, 150)).with(createPropertyAnimator(heart, "scaleY", this.scaleSmall, this.scaleNormal, 50, 150))
                    .with(createTranslateYAnimator(heart, 0, -600, 800, 400)).with(createTranslateYAnimator(plusOne, 0, -600, 800, 400))
                    .with(createTranslateXAnimator(heart, 0, 300, 800, 400)).with(createTranslateXAnimator(plusOne, 0, 300, 800, 400))
                    .with(createFadeAnimator(heart, 1f, 0, 300, 400)).with(createFadeAnimator(plusOne, 1f, 0, 300, 400))
                    .with(createPropertyAnimator(heart, "scaleX", this.scaleNormal, this.scaleLarge, 700, 400)).with(createPropertyAnimator(heart, "scaleY", this.scaleNormal, this.scaleLarge, 700, 400));
        } else if (type==2) {
            // Later hearts skip the sideways drift and instead get a random angle from
            // rotationAngles, set at once by a zero-duration rotation; index 0 to 6 picks -30 to
            // 30 degrees.
            animatorSet.play(createPropertyAnimator(heart, "scaleX", this.scaleNormal, this.scaleSmall, 100, 0)).with(createPropertyAnimator(heart, "scaleY", this.scaleNormal, this.scaleSmall, 100, 0))
                    .with(createRotateAnimator(heart, 0, 0, this.rotationAngles[new Random().nextInt(this.rotationAngles.length)])).with(createFadeAnimator(heart, 0, 1f, 100, 0))
                    .with(createPropertyAnimator(heart, "scaleX", this.scaleSmall, this.scaleNormal, 50, 150)).with(createPropertyAnimator(heart, "scaleY", this.scaleSmall, this.scaleNormal, 50, 150))
                    .with(createTranslateYAnimator(heart, 0, -600, 800, 400)).with(createTranslateYAnimator(plusOne, 0, -600, 800, 400))
                    .with(createFadeAnimator(heart, 1f, 0, 300, 400)).with(createFadeAnimator(plusOne, 1f, 0, 300, 400))
                    .with(createPropertyAnimator(heart, "scaleX", this.scaleNormal, this.scaleLarge, 700, 400)).with(createPropertyAnimator(heart, "scaleY", this.scaleNormal, this.scaleLarge, 700, 400));
        }

        // The count rises when the set starts and falls when it ends, at which point both views
        // are removed, so hasPendingAnimations stays true for about 1.2 s after the last heart.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animatingCount++;
                Logger.i("ReaderPageLayerChapterComment", "onAnimationStart " + animatingCount);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RedHeartLayout.this.removeViewInLayout(heart);
                RedHeartLayout.this.removeViewInLayout(plusOne);
                animatingCount--;
                Logger.i("ReaderPageLayerChapterComment", "onAnimationEnd " + animatingCount);
            }
        });

        animatorSet.start();
    }

    private ImageView createHeartImage(int centerX, int centerY) {
        ImageView heart = new ImageView(context);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(heartDrawable.getIntrinsicWidth(), heartDrawable.getIntrinsicHeight());
        // The heart is centered horizontally with its bottom edge on the vertical center: in a
        // 200x100 view with a 40x40 drawable, left is 80 and top is 10.
        lps.leftMargin = centerX - heartDrawable.getIntrinsicWidth() / 2;
        lps.topMargin = centerY - heartDrawable.getIntrinsicHeight();
        Logger.i(TAG,"("+heartDrawable.getIntrinsicWidth()+","+ heartDrawable.getIntrinsicHeight()+")  ("+centerX+","+centerY+")");
        heart.setImageDrawable(heartDrawable);
        heart.setLayoutParams(lps);

        return heart;
    }

    private TextView createPlusOneText(int centerX, int centerY) {
        TextView plusOne = new TextView(context);
        RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The "+1" sits a quarter drawable width right of center and half a width above it: with
        // the same numbers, left is 110 and top is 30.
        lps2.leftMargin = heartDrawable.getIntrinsicWidth() / 4 + centerX;
        lps2.topMargin = centerY - heartDrawable.getIntrinsicWidth() / 2;
        plusOne.setLayoutParams(lps2);
        plusOne.setTextColor(getResources().getColor(R.color.red_button_bg_normal));
        // Without a unit argument this size is in scaled pixels.
        plusOne.setTextSize(20);
        plusOne.setText("+1");
        return plusOne;
    }

    private static final String TAG = "RedHeartLayout";
    float scaleNormal;

    float scaleSmall;

    float scaleLarge;

    /**
     * Seven angles in 10-degree steps, picked at random for every heart after the first.
     */
    float[] rotationAngles = new float[]{
        -30, -20, -10, 0, 10, 20, 30};

    /**
     * Linear animator from start to end on any float property, waiting delay ms before running for
     * duration ms; used here for scale.
     */
    public static ObjectAnimator createPropertyAnimator(View view, String property, float start, float end,
                                                        long duration, long delay) {
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(view, property, start, end);
        scaleAnim2.setInterpolator(new LinearInterpolator());
        scaleAnim2.setStartDelay(delay);
        scaleAnim2.setDuration(duration);
        return scaleAnim2;
    }

    public static ObjectAnimator createTranslateXAnimator(View view, float start, float end, long duration, long delay) {
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(view, "translationX", start, end);
        scaleAnim2.setInterpolator(new LinearInterpolator());
        scaleAnim2.setStartDelay(delay);
        scaleAnim2.setDuration(duration);
        return scaleAnim2;
    }


    public static ObjectAnimator createTranslateYAnimator(View view, float start, float end, long duration, long delay) {
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(view, "translationY", start, end);
        scaleAnim2.setInterpolator(new LinearInterpolator());
        scaleAnim2.setStartDelay(delay);
        scaleAnim2.setDuration(duration);
        return scaleAnim2;
    }

    public static ObjectAnimator createFadeAnimator(View view, float start, float end, long duration, long delay) {
        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(view, "alpha", start, end);
        scaleAnim2.setInterpolator(new LinearInterpolator());
        scaleAnim2.setStartDelay(delay);
        scaleAnim2.setDuration(duration);
        return scaleAnim2;
    }

    /**
     * The interpolator returns its input, so the rotation is linear like the other animators.
     */
    public static ObjectAnimator createRotateAnimator(View view, long duration, long delay, float... angles) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", angles);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        return animator;
    }

    public boolean hasPendingAnimations() {
        return animatingCount > 0;
    }

    //长按时连续点赞，直到松手或可点赞数量用完
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows on release; with no hearts
        // left it only reports the limit.
        if (supportLongClick && limitCount > 0) {
            isLongPressing = true;
            //开始
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (isLongPressing) {
                        if (limitCount > 0) {
                            playHeartAnimation(2, touchX, touchY);
                            postDelayed(this, animationDuration);
                        } else {
                            // When the limit runs out while the finger is still down, repeating
                            // stops, the round is reported, tapCount is cleared and onLimitReached
                            // is sent.
                            if (listener != null) {
                                listener.onHeartCountUpdated(tapCount, getLimitCount());
                            }
                            hasLastTap = false;
                            tapCount = 0;
                            notifyLimitReached();
                        }
                    } else {
                        // The finger has lifted: the round is reported with the remaining limit
                        // and the count cleared.
                        if (listener != null) {
                            listener.onHeartCountUpdated(tapCount, getLimitCount());
                        }
                        hasLastTap = false;
                        tapCount = 0;
                    }
                }
            });
        } else if (limitCount <=0){
            notifyLimitReached();
        }
        return true;
    }
    /**
     * Fires 500 ms after the last click of a round, reports it and lets the next click start a new
     * round with the first-tap animation.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onHeartCountUpdated(tapCount, getLimitCount());
            }
            hasLastTap = false;
            tapCount = 0;
            firstTapDone = false;
        }
    };

    /**
     * True from the first click of a round until resetRunnable fires; it chooses animation type 1
     * or 2.
     */
    private boolean firstTapDone = false;

    @Override
    public void onClick(View v) {
        // With limit 3 and three clicks 300 ms apart, the first plays type 1 and the others type
        // 2; 500 ms after the last, onHeartCountUpdated(3, 0) is sent, and a fourth click while
        // logged in sends onLimitReached.
        if (limitCount > 0) {
            if (firstTapDone == false) {
                getHandler().postDelayed(resetRunnable, 500);
                playHeartAnimation(1, touchX, touchY);
                firstTapDone = true;
            } else {
                getHandler().removeCallbacks(resetRunnable);
                // Removing before reposting moves the round's end to 500 ms after this click, so
                // rapid clicks keep one round open.
                getHandler().postDelayed(resetRunnable, 500);
                playHeartAnimation(2, touchX, touchY);
                }
        } else {
            // A logged-out user with no hearts gets a round of 1 reported with the current limit
            // instead of onLimitReached.
            if (!LoginManager.isLoggedIn()) {
                if (listener != null) {
                    listener.onHeartCountUpdated(1, getLimitCount());
                }
            } else {
                notifyLimitReached();
            }
        }
        StatProxy.onClick(v);
    }

    /**
     * 结果回调
     */
    public interface OnRedHeartListener {
        /**
         * 监听红心个数改变
         *
         * @param count 本轮已点的红心个数
         */
        void onHeartCountChanged(int count);

        /**
         * 一轮点赞结束
         *
         * @param sessionCount 本轮点赞的个数
         * @param totalCount   剩余可点赞数量
         */
        void onHeartCountUpdated(int sessionCount, int totalCount);

        /**
         * 可点赞数量已用完
         */
        void onLimitReached();
    }
}
