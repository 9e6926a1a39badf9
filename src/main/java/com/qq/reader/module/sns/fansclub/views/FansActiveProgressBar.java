/*
 * Shows fan activity as a progress bar between two named levels, with a value label that follows
 * the thumb. bindData turns a ProgressInfo into a percentage and label text, then
 * setProgessWithAnim animates the SeekBar toward that percentage. Every progress change calls
 * updateValueTextPosition, which moves the label after layout so it sits over the thumb. The
 * running animator is cancelled when the view leaves the window.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.sns.fansclub.helper.FansLevelName;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

/**
 * 活跃度进度条ui
 * 
 *
 */
public class FansActiveProgressBar extends HookRelativeLayout {
    /**
     * A level number, passed to FansLevelName for its title, and the points at which that level
     * starts.
     */
    public static class LevelInfo {
        public int level;
        public int points;
    }

    /**
     * value is the current points; leftLevel and rightLevel are the levels on either side of it. A
     * rightLevel with Integer.MAX_VALUE points is drawn as a bare value at a fixed progress.
     */
    public static class ProgressInfo {
        public int value;
        public LevelInfo leftLevel;
        public LevelInfo rightLevel;
    }

    private SeekBar progressBar;
    private TextView valueText;
    private TextView leftLevelText;
    private TextView rightLevelText;
    private AnimatorSet progressAnimator;

    /**
     * Measurement cache: textOffset is recomputed only when the label text differs from lastText.
     */
    private String lastText;
    private int textOffset;
    /**
     * Target of the animator now running, used to skip a repeated request for the same progress.
     */
    private int targetProgress;

    public FansActiveProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public FansActiveProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansActiveProgressBar(Context context) {
        this(context, null);
    }

    private void inflateLayout(Context context) {
        // Inflates into this view as parent, using the application context rather than the one
        // passed in.
        View.inflate(ReaderApplication.getApplicationImp(), R.layout.fansclub_active_pb_layout, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only here, so bindData needs the bar to have been inflated from a
        // layout file.
        valueText = (TextView) findViewById(R.id.pb_value);
        progressBar = (SeekBar) findViewById(R.id.pb);
        leftLevelText = (TextView) findViewById(R.id.left_level);
        rightLevelText = (TextView) findViewById(R.id.right_level);

        // Each change, including every animation frame, repositions the label. toString drops the
        // Html markup, giving plain text such as "1800/3000".
        progressBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValueTextPosition(progress, valueText.getText().toString());
            }
        });

        // Consuming every touch stops the user from dragging the thumb, so progress changes only
        // through bindData.
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateValueTextPosition(final int progress, final String text) {
        if (progressBar == null || TextUtils.isEmpty(text)) {
            return;
        }

        // Posted so the bar's width and left edge are read after layout; before the first layout
        // both values are 0.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                int width = progressBar.getWidth();
                int startPos = progressBar.getLeft();

                if (!TextUtils.equals(text, lastText)) {
                    lastText = text;

                    // With a slash, the offset reaches the middle of the slash so the slash sits
                    // over the thumb; without one, the text is centred. For example, "1800" at 40
                    // px and "/" at 6 px give an offset of 43.
                    if (text.contains("/")) {
                        Rect moneyRect = new Rect();
                        valueText.getPaint().getTextBounds(lastText, 0, lastText.indexOf("/"), moneyRect);
                        Rect slashRect = new Rect();
                        valueText.getPaint().getTextBounds("/", 0, 1, slashRect);
                        textOffset = moneyRect.width() + slashRect.width() / 2;
                    } else {
                        Rect moneyRect = new Rect();
                        valueText.getPaint().getTextBounds(lastText, 0, lastText.length(), moneyRect);
                        textOffset = moneyRect.width() / 2;
                    }
                }

                // Maps progress 0-100 onto the bar width from its left edge; for example, progress
                // 40, width 500 and left 20 give 220. The thumb correction and textOffset then
                // give the label's left x.
                int curCenterPos = (int) (progress / 100f * width + startPos);
                float thumbOffset = thumbOffset(progress);
                int curStartX = curCenterPos - textOffset + DisplayUtils.dipToPx(thumbOffset);
                // The label never starts left of 0, and at the last step or full it is shifted 15
                // dp left.
                curStartX = Math.max(0, curStartX);
                if(progress >= progressBar.getMax() - 1){
                    curStartX = curStartX - DisplayUtils.dipToPx(15.0f);
                }
                valueText.setTranslationX(curStartX);
            }
        });
    }

    /**
     * Linear correction in dp: +6.5 at progress 0, 0 at 50 and -6.5 at 100.
     */
    private float thumbOffset(int progress) {
        return (50 - progress) * 6.5f / 50f;
    }

    /**
     * Returns without changes when info or either level is null. A negative value is written back
     * into the caller's info as 0.
     */
    public void bindData(ProgressInfo info) {
        if (info == null || info.leftLevel == null || info.rightLevel == null) {
            return;
        }

        if (info.value < 0) {
            info.value = 0;
        }

        // A right level without positive points hides the bar and label, but the level titles
        // below are still set.
        if (info.rightLevel.points > 0) {
            progressBar.setVisibility(VISIBLE);
            valueText.setVisibility(VISIBLE);
            int inc;
            int total;
            // With no finite next level there is no ratio: the label shows the value alone and the
            // bar goes to a fixed 83.
            if (info.rightLevel.points == Integer.MAX_VALUE) {
                valueText.setText(Html.fromHtml(String.format("<font color='#ff860D'>%d</font>", info.value)));
                setProgessWithAnim(83);
            } else {
                // Progress is the share of the level span already earned. For example, left 1000,
                // right 3000 and value 1800 give 800 of 2000, which is 40. Values past the right
                // level are capped at 100.
                inc = info.value - info.leftLevel.points;
                total = info.rightLevel.points - info.leftLevel.points;

                if (inc < 0) {
                    inc = 0;
                }
                if (total > 0) {
                    int progress = Math.min((int) ((float) inc / (float) total * 100), 100);
                    valueText.setText(Html.fromHtml(String.format("<font color='#ff860D'>%d</font>/%d", info.value,
                            info.rightLevel.points)));
                    setProgessWithAnim(progress >= 0 ? progress : 0);

                    // When both the bar and the target are 0, setProgessWithAnim returns at once
                    // and fires no change event, so the label is placed here directly.
                    if (progressBar.getProgress() == 0 && progress == 0) {
                        updateValueTextPosition(0, valueText.getText().toString());
                    }
                } else {
                    progressBar.setVisibility(GONE);
                    valueText.setVisibility(GONE);
                }
            }
        } else {
            progressBar.setVisibility(GONE);
            valueText.setVisibility(GONE);
        }

        // An empty title hides its text view instead of showing a blank.
        String leftLevelName = FansLevelName.getLevelTitle(info.leftLevel.level);
        String rightLevelName = FansLevelName.getLevelTitle(info.rightLevel.level);
        if (!TextUtils.isEmpty(leftLevelName)) {
            leftLevelText.setVisibility(VISIBLE);
            leftLevelText.setText(leftLevelName);
        } else {
            leftLevelText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(rightLevelName)) {
            rightLevelText.setVisibility(VISIBLE);
            rightLevelText.setText(rightLevelName);
        } else {
            rightLevelText.setVisibility(GONE);
        }

    }

    /**
     * Ignores targets outside 0-100 and targets equal to the current progress. current is read
     * before posting, so the animation starts from the progress at call time.
     */
    private void setProgessWithAnim(final int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }

        final int current = progressBar.getProgress();
        if (current == progress) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // A second call for the same target while its animation is running does nothing.
                if (progressAnimator != null && progressAnimator.isRunning() && targetProgress == progress) {
                    return;
                }

                targetProgress = progress;
                progressAnimator = new AnimatorSet();
                // Rising progress animates straight up. Lower progress runs to 100, then restarts
                // from 0 and rises to the target.
                if (current < progress) {
                    progressAnimator.play(ObjectAnimator.ofInt(progressBar, "progress", current, progress));
                } else {
                    ObjectAnimator fullAnim = ObjectAnimator.ofInt(progressBar, "progress", current, 100);
                    ObjectAnimator resetAnim = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
                    progressAnimator.play(fullAnim).before(resetAnim);
                }

                // Distance covered, wrapping through 100 when falling; for example, 80 to 20 gives
                // 20 + 100 - 80 = 40.
                int range = progress > current ? (progress - current) : (progress + 100 - current);

                int duration = calcAnimDuration(range);
                // AnimatorSet applies this duration to each child, so the wrap-around case takes
                // twice as long in total.
                progressAnimator.setDuration(duration);
                progressAnimator.start();
            }
        });

    }

    /**
     * Spans of 50 or more take 1200 ms; shorter spans take 24 ms per point, so 40 gives 960 ms and
     * 10 gives 240 ms.
     */
    private int calcAnimDuration(int range) {
        if (range >= 50) {
            return 1200;
        } else {
            float percent = range / 100f;
            return (int) (percent * 2400);
        }
    }

    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    private static class SeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

    }
}
