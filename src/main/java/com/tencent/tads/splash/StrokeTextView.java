/*
 * Keeps a detached second text view with a 1-pixel stroke paint in step with this view, and draws
 * it first so the normal fill lands on top of its outline. Text is copied during measurement, and
 * size and layout params are copied when set. Gravity is copied only once, at construction. Both
 * views get the same measure specs and bounds.
 */
package com.tencent.tads.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookTextView;

/**
 * Text view that draws a stroked copy of its text underneath the normal text,
 * giving the text an outline.
 */
public class StrokeTextView extends HookTextView {
    /**
     * Never added to a view group; it is only measured, laid out and drawn by hand from this
     * view's callbacks.
     */
    private TextView strokeView;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new HookTextView(context);
        TextPaint paint = strokeView.getPaint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        strokeView.setTextColor(0x99000000);

        strokeView.setGravity(getGravity());
    }

    public void setStrokeColor(int color) {
        strokeView.setTextColor(color);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        try {
            strokeView.setLayoutParams(layoutParams);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text1 = strokeView.getText();
        // Text is copied here because setText is not overridden; a mismatch also schedules a
        // redraw.
        if (text1 == null || !text1.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        strokeView.layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super so the regular text is painted over the stroke.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        strokeView.setTextSize(size);
    }
}
