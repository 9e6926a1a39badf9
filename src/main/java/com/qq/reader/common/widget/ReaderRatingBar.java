/*
 * Extends the platform rating bar with a caption and a delayed callback. Every constructor calls
 * init, which installs the bar's own change listener. That listener updates the caption on each
 * change. For a change made by the user, it cancels any pending notification and asks
 * onRatingChanged first; otherwise it stores the rating and posts notifyDelayed after delayMillis.
 * A burst of drags therefore yields one onRatingBarDelayChanged carrying the last rating.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 评分条：分数旁边显示对应的评语；用户打分停下一段时间后才通知“打分完成”，连续拖动只算最后一次
 */
public class ReaderRatingBar extends RatingBar {

    public interface OnRatingBarDelayChangedListener {
        /**
         * 分数一变就调用；返回 true 表示已处理，不再等延时通知
         */
        boolean onRatingChanged(RatingBar ratingBar, float rating);

        void onRatingBarDelayChanged(RatingBar ratingBar, float rating);
    }

    /**
     * Tied to the main looper, so the delayed callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView ratingTextView;

    private String[] ratingTexts;

    private long delayMillis;

    private OnRatingBarDelayChangedListener delayListener;

    /**
     * Set when the delayed notification is posted and read by notifyDelayed when it runs.
     */
    private float pendingRating;

    private final Runnable notifyDelayed = new Runnable() {
        @Override
        public void run() {
            if (delayListener != null) {
                delayListener.onRatingBarDelayChanged(ReaderRatingBar.this, pendingRating);
            }
        }
    };

    public ReaderRatingBar(Context context) {
        super(context);
        init();
    }

    public ReaderRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                showRatingText(rating);
                // Changes made in code still refresh the caption but never reach the delay
                // listener.
                if (!fromUser || delayListener == null) {
                    return;
                }
                // Cancelling before the immediate callback means a true return also drops any
                // earlier pending notification.
                handler.removeCallbacks(notifyDelayed);
                if (delayListener.onRatingChanged(ratingBar, rating)) {
                    return;
                }
                pendingRating = rating;
                // delayMillis starts at 0, so without setRatingChangedDelaytime the notification
                // is posted for the next pass of the main loop.
                handler.postDelayed(notifyDelayed, delayMillis);
            }
        });
    }

    /**
     * texts[n] 是 n+1 星的评语；0 星不显示评语
     */
    public void setRatingText(TextView textView, String[] texts) {
        ratingTextView = textView;
        ratingTexts = texts;
        showRatingText(getRating());
    }

    public void setRatingChangedDelaytime(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setOnRatingBarDelayChangedListener(OnRatingBarDelayChangedListener listener) {
        delayListener = listener;
    }

    private void showRatingText(float rating) {
        if (ratingTextView == null || ratingTexts == null) {
            return;
        }
        // Ceiling rounds partial stars up: 2.5 gives index 2, the third text. A rating of 0 gives
        // -1 and an empty caption, as does an index past the end of the array.
        int index = (int) Math.ceil(rating) - 1;
        ratingTextView.setText(index >= 0 && index < ratingTexts.length ? ratingTexts[index] : "");
    }
}
