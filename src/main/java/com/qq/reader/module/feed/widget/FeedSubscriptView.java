/*
 * Draws a corner badge: a filled triangle over the upper-right half of the view, with the text
 * laid along its diagonal. The text color and size are copied from the TextView settings at
 * construction, and setConceptBgColor replaces the triangle color. onDraw does not call super, so
 * the text appears only along the diagonal path.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookTextView;

public class FeedSubscriptView extends HookTextView {

    private Paint bgPaint = new Paint();
    private Paint textPaint;
    private Path trianglePath;
    private Path textPath;

    public FeedSubscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xff5ca1e6);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setAntiAlias(true);
        trianglePath = new Path();
        textPaint = new Paint();
        textPaint.setColor(getTextColors().getDefaultColor());
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(getTextSize());
        textPaint.setAntiAlias(true);
        textPath = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setConceptBgColor(int color) {
        // postInvalidate schedules the redraw, so the new color shows on the next frame.
        bgPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // start from empty paths so segments do not pile up across redraws
        trianglePath.reset();
        textPath.reset();
        // Corners (0,0), (w,0) and (w,h). For a 40×40 view the triangle is (0,0), (40,0), (40,40).
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(getWidth(), 0);
        trianglePath.lineTo(getWidth(), getHeight());
        trianglePath.lineTo(0, 0);
        canvas.drawPath(trianglePath, bgPaint);
        // Runs from 40% of the width on the top edge to the right edge at 60% of the height. For a
        // 40×40 view that is (16,0) to (40,24), with the text offset half a text size along and
        // away from the path.
        textPath.moveTo(getMeasuredWidth() * 0.4f, 0);
        textPath.lineTo(getMeasuredWidth(), getMeasuredHeight() * 0.6f);
        canvas.drawTextOnPath(getText().toString(), textPath, getTextSize() / 2, getTextSize() / 2,
                textPaint);
    }
}
