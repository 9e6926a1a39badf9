package com.torratro.widget.barrage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torratro.core.CommonConstants;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.util.DimenUtil;

/**
 * One barrage running over a picture, from the container's right edge out past its left edge, in
 * its row (coordinateY on the picture, whose top is picInfo.top). Its listener is told when it has
 * run through.
 */
public class TorraTroBarrageView extends TextView {
    /** how long a barrage takes to cross the screen */
    private static final long DURATION = 6000L;
    private static final long STEP = 50L;

    public interface BarrageAnimListener {
        void onBarrageFinished(TorraTroBarrageView barrageView);
    }

    private ComicBarrageInfo barrageInfo;
    private ComicSectionPicInfo picInfo;
    private BarrageAnimListener listener;
    private float scale = 1f;
    private long elapsed;
    private boolean running;

    /** Moves the barrage a step to the left; after DURATION it has run through. */
    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            elapsed += STEP;
            View parent = getParent() instanceof View ? (View) getParent() : null;
            float distance = (parent == null ? 0 : parent.getWidth()) + getWidth();
            setTranslationX(-distance * Math.min(1f, (float) elapsed / DURATION));
            if (elapsed < DURATION) {
                postDelayed(this, STEP);
            } else {
                running = false;
                if (listener != null) {
                    listener.onBarrageFinished(TorraTroBarrageView.this);
                }
            }
        }
    };

    public TorraTroBarrageView(Context context) {
        super(context);
        setSingleLine();
        setStyle(1);
    }

    /**
     * The width of the text at the picture's scale and the given text size (px).
     */
    public static float measureText(CharSequence text, float scale, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize / (scale == 0 ? 1 : scale));
        return text == null ? 0 : paint.measureText(text, 0, text.length());
    }

    /**
     * 1 a barrage of others (white on dark); any other, the user's own (with an outline colour).
     */
    public void setStyle(int style) {
        setBackgroundColor(style == 1 ? 0x66000000 : 0x99FF8800);
    }

    public void setDataSource(ComicBarrageInfo barrageInfo) {
        this.barrageInfo = barrageInfo;
        setText(barrageInfo.text != null ? barrageInfo.text : barrageInfo.content);
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(barrageInfo.frontColor)) {
            try {
                color = Color.parseColor(barrageInfo.frontColor.startsWith("#") ? barrageInfo.frontColor : "#" + barrageInfo.frontColor);
            } catch (IllegalArgumentException ignored) {
                // an unknown colour: white
            }
        }
        setTextColor(color);
    }

    public ComicBarrageInfo getDataSource() {
        return barrageInfo;
    }

    public ComicBarrageInfo getBarrageInfo() {
        return barrageInfo;
    }

    public void setBarrageAnimListener(BarrageAnimListener listener) {
        this.listener = listener;
    }

    /**
     * The text keeps its size on screen when the picture is drawn scaled.
     */
    public void setScale(float scale) {
        this.scale = scale == 0 ? 1 : scale;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.Converter.toPixels(getContext(), CommonConstants.BARRAGE_TEXT_SIZE) / this.scale);
    }

    /**
     * Places the view in its row on the picture.
     */
    public void setPicInfo(ComicSectionPicInfo picInfo) {
        this.picInfo = picInfo;
        if (picInfo == null || barrageInfo == null || !(getParent() instanceof View)) {
            return;
        }
        if (getMeasuredWidth() == 0) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        int left = ((View) getParent()).getWidth();
        int top = picInfo.top + barrageInfo.coordinateY;
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
    }

    public void start() {
        removeCallbacks(mover);
        elapsed = 0;
        running = true;
        setTranslationX(0);
        post(mover);
    }

    public void pause() {
        running = false;
        removeCallbacks(mover);
    }

    public void resume() {
        if (!running && listener != null) {
            running = true;
            post(mover);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Stops the run; the view is no one's any more.
     */
    public void release() {
        pause();
        listener = null;
        picInfo = null;
        setTranslationX(0);
    }
}
