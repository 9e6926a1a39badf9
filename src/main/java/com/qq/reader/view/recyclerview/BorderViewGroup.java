/*
 * Frame layout that holds exactly one child and paints a border around it, plus an optional shadow
 * while it is dragged. Per-side border widths live in borderRect, set directly or through
 * applyGridBorder. setOnDrag switches dispatchDraw between filled edge strips when idle and one
 * stroked outline, with an optional shadow behind the child, when dragging. Each setter
 * invalidates so the next draw picks up the change, and drawing outside the bounds relies on
 * clipChildren being off here and on every ancestor.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

public class BorderViewGroup extends HookFrameLayout {
    private Paint borderPaint;
    private Rect borderRect;
    private int borderStroke;
    private boolean drawBorderOnDrag = true;
    private boolean dragging = false;

    private Drawable shadowDrawable;
    private Rect shadowPadding;

    public BorderViewGroup(Context context) {
        super(context);
        init(context);
    }

    public BorderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BorderViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * shadowPadding must be non-null whenever shadowDrawable is, since dispatchDraw reads it while
     * dragging; it pushes the shadow past each edge by that many pixels.
     */
    public void setShadowDrawable(Drawable shadowDrawable, Rect shadowPadding) {
        this.shadowDrawable = shadowDrawable;
        this.shadowPadding = shadowPadding;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setDrawBorderOnDrag(boolean drawBorderOnDrag) {
        this.drawBorderOnDrag = drawBorderOnDrag;
        invalidate();
    }

    private void init(Context context) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.FILL);
        // Stops this group clipping its child; ancestors are handled in onAttachedToWindow.
        setClipChildren(false);
        borderRect = new Rect();
    }

    public void setOnDrag(boolean onDrag) {
        dragging = onDrag;
        invalidate();
    }

    public void setBorderWidth(int left, int top, int right, int bottom) {
        borderRect.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Walks up every ViewGroup ancestor so none clips this view, letting the shadow bounds and
        // the outer half of the stroke show outside it.
        while (parent instanceof ViewGroup) {
            ((ViewGroup)parent).setClipChildren(false);
            parent = parent.getParent();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (getChildCount() > 1) {
            throw new RuntimeException("border view group child must is 1");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn before the children so it sits behind them.
        if (dragging && shadowDrawable != null) {
            shadowDrawable.setBounds(-shadowPadding.left, -shadowPadding.top, getWidth() + shadowPadding.right, getHeight() + shadowPadding.bottom);
            shadowDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);

        if (!dragging) {
            // Resets width and style because the dragging branch may have left the shared paint in
            // STROKE mode.
            borderPaint.setStrokeWidth(0);
            borderPaint.setStyle(Paint.Style.FILL);
            // left
            canvas.drawRect(0, 0, borderRect.left, getHeight(), borderPaint);
            // top
            canvas.drawRect(0, 0, getWidth(), borderRect.top, borderPaint);
            // right
            canvas.drawRect(getWidth() - borderRect.right, 0, getWidth(), getHeight(), borderPaint);
            // bottom
            canvas.drawRect(0, getHeight() - borderRect.bottom, getWidth(), getHeight(), borderPaint);
        } else if (drawBorderOnDrag) {
            // Uses the widest side as one uniform stroke, e.g. borders (0,2,2,2) give stroke 2;
            // the stroke is centred on the view edge, so half of it falls outside.
            borderStroke = Math.max(Math.max(borderRect.left, borderRect.right), Math.max(borderRect.top, borderRect.bottom));
            borderPaint.setStrokeWidth(borderStroke);
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    /**
     * Left is always 0 and bottom always borderWidth; only the first row gets a top and the last
     * column loses its right. E.g. numColumns 3, width 2: position 2 gives (0,2,0,2), position 4
     * gives (0,0,2,2).
     */
    public void applyGridBorder(int position, int numColumns, int borderWidth) {
        int topWidth = 0;
        int rightWidth = borderWidth;
        if (position < numColumns) {
            topWidth = borderWidth;
            if ((position + 1) % numColumns == 0) {
                rightWidth = 0;
            }
        } else {
            if ((position + 1) % numColumns == 0) {
                rightWidth = 0;
            }
        }
        setBorderWidth(0, topWidth, rightWidth, borderWidth);
    }
}
