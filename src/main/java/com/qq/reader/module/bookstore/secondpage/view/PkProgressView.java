/*
 * Shows a two-sided vote: a red (left) and a blue (right) button, each with a vote count, and a
 * progress bar whose progress is the red share of all votes. The constructors inflate the layout
 * and look up the child views, then attach debounced click handlers. bindData stores the
 * ColumnDetail in pkInfo and passes its left and right SubColumn to setVotesCounts, which writes
 * the counts, moves the bar either at once or through animateProgress, and then restyles both
 * buttons from pkInfo.name. Clicks reach the PkVoteListener only while pkInfo.name is "0", so
 * setIPKListener has to be called before the view can be clicked in that state.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.secondpage.model.ColumnDetail;
import com.qq.reader.module.bookstore.secondpage.model.SubColumn;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class PkProgressView extends HookRelativeLayout {
    private Context context;
    private ImageView redImage;
    private ImageView blueImage;
    private ProgressBar progressBar;
    private RelativeLayout redLayout;
    private RelativeLayout blueLayout;
    private TextView redCountText;
    private TextView redText;
    private TextView blueText;
    private TextView blueCountText;
    private ImageView imageFl;
    private PkVoteListener listener;
    /**
     * Last detail given to bindData. It starts as an empty ColumnDetail so that the click handlers
     * and setVotesCounts read a non-null object before the first bind.
     */
    private ColumnDetail pkInfo;

    public void setIPKListener(PkVoteListener listener) {
        this.listener = listener;
    }

    public interface PkVoteListener {
        void onRedClick(View view);
        void onBlueClick(View view);
    }

    public PkProgressView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews(context);
    }

    public PkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        pkInfo = new ColumnDetail();
        redImage = (ImageView) findViewById(R.id.pk_red_image);
        blueImage = (ImageView) findViewById(R.id.pk_blue_image);
        progressBar = (ProgressBar) findViewById(R.id.pk_progressbar);
        redLayout = (RelativeLayout) findViewById(R.id.pk_red_ll);
        blueLayout = (RelativeLayout) findViewById(R.id.pk_blue_ll);
        redCountText = (TextView) findViewById(R.id.pk_red_count_tv);
        blueCountText = (TextView) findViewById(R.id.pk_blue_count_tv);
        redText = (TextView) findViewById(R.id.pk_red_tv);
        blueText = (TextView) findViewById(R.id.pk_blue_tv);
        imageFl = (ImageView) findViewById(R.id.image_fl);
        bindClickListeners();
    }

    public void bindData(ColumnDetail columnDetailInfo, boolean ischanged) {
        pkInfo = columnDetailInfo;
        // ischanged becomes isPlayAnim: true animates the bar from its current progress, and false
        // sets the new share at once.
        setVotesCounts(pkInfo.leftInfo, pkInfo.rightInfo, ischanged);
    }

    // "1": red side supported, "2": blue side supported, otherwise no vote yet
    public void setPkViewStatus(ColumnDetail columnDetailInfo) {
        // The chosen side gets its pressed drawable and the supported text at full opacity, and
        // the other side is dimmed to 35% alpha. Every branch sets drawable, text and alpha on
        // both sides, so no earlier state carries over.
        if ("1".equals(columnDetailInfo.name)) {
            redImage.setBackgroundResource(R.drawable.pk_red_press);
            redText.setText(context.getResources().getString(R.string.pk_supported));
            blueText.setText(context.getResources().getString(R.string.pk_support_blue));
            blueImage.setBackgroundResource(R.drawable.pk_blue_normal);
            blueImage.setAlpha(0.35f);
            blueText.setAlpha(0.35f);
            redImage.setAlpha(1f);
            redText.setAlpha(1f);
        } else if ("2".equals(columnDetailInfo.name)) {
            blueImage.setBackgroundResource(R.drawable.pk_blue_press);
            blueText.setText(context.getResources().getString(R.string.pk_supported));
            redImage.setBackgroundResource(R.drawable.pk_red_normal);
            redText.setText(context.getResources().getString(R.string.pk_support_red));
            redImage.setAlpha(0.35f);
            redText.setAlpha(0.35f);
            blueImage.setAlpha(1f);
            blueText.setAlpha(1f);
        } else {
            redImage.setBackgroundResource(R.drawable.pk_red_normal);
            blueImage.setBackgroundResource(R.drawable.pk_blue_normal);
            redText.setText(context.getResources().getString(R.string.pk_support_red));
            blueText.setText(context.getResources().getString(R.string.pk_support_blue));
            redImage.setAlpha(1f);
            redText.setAlpha(1f);
            blueImage.setAlpha(1f);
            blueText.setAlpha(1f);
        }
    }

    public void setVotesCounts(SubColumn leftInfo, SubColumn rightInfo, boolean isPlayAnim) {
        // Nothing changes, not even the button state, unless both sides are present. sortIndex
        // serves as each side's vote count. A negative count leaves that side's text unchanged but
        // still enters the progress calculation.
        if (leftInfo != null && rightInfo != null) {
            if (leftInfo.sortIndex >= 0) {
                redCountText.setText("" + leftInfo.sortIndex);
            }
            if (rightInfo.sortIndex >= 0) {
                blueCountText.setText("" + rightInfo.sortIndex);
            }
            updateProgress(leftInfo, rightInfo, isPlayAnim);
            // The button state comes from the stored pkInfo, not from the two arguments, so a
            // direct call pairs the given counts with the state of the last bound detail.
            setPkViewStatus(pkInfo);
        }
    }

    private void bindClickListeners() {
        redLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Only "0" forwards the click. "1", "2" or any other name, null included, makes
                // the tap do nothing.
                if ("0".equals(pkInfo.name)) {
                    listener.onRedClick(v);
                }
            }
        });

        blueLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if ("0".equals(pkInfo.name)) {
                    listener.onBlueClick(v);
                }
            }
        });
    }

    private void updateProgress(SubColumn leftInfo, SubColumn rightInfo, boolean isPlayAnim) {
        // With no votes on either side, the bar and its overlay image are hidden. This also keeps
        // the divisions below from dividing zero by zero.
        if (leftInfo.sortIndex == 0 && rightInfo.sortIndex == 0) {
            progressBar.setVisibility(View.INVISIBLE);
            imageFl.setVisibility(View.INVISIBLE);
        } else {
            if (!isPlayAnim) {
                progressBar.setVisibility(View.VISIBLE);
                imageFl.setVisibility(View.VISIBLE);
                try {
                    // If loading the drawable throws, the exception is swallowed and the bar keeps
                    // its current drawable. The progress is set either way.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                    if (drawable != null) {
                        progressBar.setProgressDrawable(drawable);
                    }
                } catch (Exception e) {
                }
                // The red share is truncated toward zero. For example, 3 red and 1 blue give 3 / 4
                // * 100 = 75.
                int percent = (int) ((float) leftInfo.sortIndex / (float) (leftInfo.sortIndex + rightInfo.sortIndex) * 100);
                if (percent <= 100) {
                    progressBar.setProgress(percent);
                }
            } else {
                // Both weights share one total, so a weight equals 1 exactly when the other side
                // has 0 votes. For example, 0 red and 5 blue give rWight 1 and lWight 0.
                float rWight = (float) rightInfo.sortIndex / (float) (leftInfo.sortIndex + rightInfo.sortIndex);
                float lWight = (float) leftInfo.sortIndex / (float) (leftInfo.sortIndex + rightInfo.sortIndex);
                // An all-blue result fills to 100 on the full-blue drawable. At the end, the
                // standard drawable returns and progress drops to 0, the red share that the
                // non-animated path would show.
                if (rWight == 1) {
                    try {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_full_blue);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                        animateProgress(100, true, true);
                    } catch (Exception e) {
                        animateProgress(100, true, true);
                    }
                } else if (lWight == 1) {
                    try {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_full_red);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                        animateProgress(100, true, false);
                    } catch (Exception e) {
                        animateProgress(100, true, false);
                    }
                } else {
                    try {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                        // For a mixed result such as 1 red and 2 blue, lWight is 0.333…, so the
                        // bar animates to 33 on the standard drawable with no reset at the end.
                        int percent = (int) (lWight * 100);
                        animateProgress(percent, false, false);
                    } catch (Exception e) {
                        int percent = (int) (lWight * 100);
                        animateProgress(percent, false, false);
                    }
                }
            }

        }
    }

    /**
     * Starts from the bar's present progress and makes the bar and overlay visible. When the
     * animation ends, isReset restores the standard drawable, and isFull then also sets progress
     * to 0.
     */
    private void animateProgress(int moveToP, final boolean isReset, final boolean isFull) {
        progressBar.setVisibility(View.VISIBLE);
        imageFl.setVisibility(View.VISIBLE);
        int startP = progressBar.getProgress();
        // The duration is 8 ms per progress point, clamped to 100–1000 ms. Moving 20 to 75 takes
        // 55 * 8 = 440 ms, 0 to 5 would take 40 ms and is raised to 100, and 0 to 100 takes 800
        // ms.
        int duration = 8 * Math.abs(moveToP - startP);
        if (duration <= 100) {
            duration = 100;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startP, moveToP);
        if (duration >= 1000) {
            valueAnimator.setDuration(1000);
        } else {
            valueAnimator.setDuration((long) duration);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer now = (Integer) animation.getAnimatedValue();
                if (now >= 0) {
                    progressBar.setProgress(now);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isReset) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                    if (drawable != null) {
                        progressBar.setProgressDrawable(drawable);
                    }
                    if (isFull) {
                        progressBar.setProgress(0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public int getRedPercent(SubColumn leftInfo, SubColumn rightInfo) {
        // Red share as a truncated whole percent, or 0 when neither side has votes. Red and blue
        // are truncated separately, so they can sum to less than 100: 1 red and 2 blue give 33 and
        // 66.
        int i = 0;
        if (leftInfo.sortIndex == 0 && rightInfo.sortIndex == 0) {
            i = 0;
        } else {
            i = (int) ((float) leftInfo.sortIndex / (float) (leftInfo.sortIndex + rightInfo.sortIndex) * 100);
        }
        return i;
    }

    public int getBluePercent(SubColumn leftInfo, SubColumn rightInfo) {
        // Same formula with the blue count on top, so 2 red and 1 blue return 33 here and 66 from
        // getRedPercent.
        int i = 0;
        if (leftInfo.sortIndex == 0 && rightInfo.sortIndex == 0) {
            i = 0;
        } else {
            try {
                i = (int) ((float) rightInfo.sortIndex / (float) (leftInfo.sortIndex + rightInfo.sortIndex) * 100);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Both constructors inflate this layout before initViews, so it must contain every id that
     * initViews looks up.
     */
    public int getLayoutId() {
        return R.layout.pk_progress_view_layout;
    }
}
