package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars: the first n show the fill drawable, the rest the empty one. A tap on a star
 * gives its rating (1 to 5) to the listener; setStar only shows a rating.
 */
public class RatingBarView extends LinearLayout {

    public interface OnRatingListener {
        void onRating(Object view, int rating);
    }

    private static final int STARS = 5;
    private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    private OnRatingListener onRatingListener;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(rating, false);
                    if (onRatingListener != null) {
                        onRatingListener.onRating(RatingBarView.this, rating);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.onRatingListener = listener;
    }

    public void setStarEmptyDrawable(Drawable drawable) {
        this.starEmptyDrawable = drawable;
    }

    public void setStarFillDrawable(Drawable drawable) {
        this.starFillDrawable = drawable;
    }

    /**
     * Shows count stars filled with the drawables set last (redraw: after they changed); the
     * listener is not told.
     */
    public void setStar(int count, boolean redraw) {
        int filled = Math.max(0, Math.min(STARS, count));
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < filled ? this.starFillDrawable : this.starEmptyDrawable);
        }
    }
}
