/*
 * Paints a horizontal gradient through hues of low saturation and high value. A touch's x across
 * the width maps to a fraction from 0 to 1, whose hue is fraction*360. Every touch event, moves
 * included, updates the marker and reports the colour at once. restoreColor reports the colour
 * that attachSwither read from the book's display info. attachSwither must therefore run first, or
 * the listener gets 0.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.module.readpage.readerui.ReaderPageSwither;

/**
 * A strip of light page colours, one hue each across its width: a touch picks the colour under it
 * and tells the listener at once. attachSwither keeps the page's colour from before picking, which
 * restoreColor gives back.
 */
public class ColorPickerView extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    private static final float SATURATION = 0.15f;
    private static final float VALUE = 0.95f;

    private final Paint stripPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private int originalColor;
    /** Where the picked colour sits across the strip, 0 to 1; below 0 when none is picked. */
    private float picked = -1;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void attachSwither(ReaderPageSwither swither) {
        this.originalColor = swither.getBookCore().getDisplayInfo().getColor();
    }

    public void restoreColor() {
        if (listener != null) {
            listener.onColorChanged(originalColor);
        }
    }

    public void resetState() {
        picked = -1;
        invalidate();
    }

    /**
     * For example, fraction 0.5 gives hue 180. Fractions 0 and 1 give hues 0 and 360, the same
     * hue, so both ends of the strip match.
     */
    private static int colorAt(float fraction) {
        return Color.HSVToColor(new float[]{fraction * 360f, SATURATION, VALUE});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven stops at hues 0, 60, 120 and so on up to 360. They are rebuilt on each draw, so
        // the gradient always spans the current width.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorAt(i / (float) (colors.length - 1));
        }
        stripPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), stripPaint);
        // The marker is an outlined bar 8 pixels wide, centred on the picked x, and is drawn only
        // after a pick.
        if (picked >= 0) {
            float x = picked * getWidth();
            canvas.drawRect(x - 4, 2, x + 4, getHeight() - 2, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0. The touch is then left unconsumed, which also avoids a
        // division by zero.
        if (getWidth() == 0) {
            return false;
        }
        // Clamped, so a drag past either edge still picks the colour at that end.
        picked = Math.max(0, Math.min(1, event.getX() / getWidth()));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(colorAt(picked));
        }
        // Consuming the event keeps the rest of the gesture's moves coming to this view.
        return true;
    }
}
