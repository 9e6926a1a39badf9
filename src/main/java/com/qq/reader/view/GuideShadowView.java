/*
 * Dims the whole view with translucent black except for one highlighted rectangle, which stays a
 * clear window onto the content beneath. A caller sets the area with setHighLightRect, and draw
 * paints the mask around it. With no area set, the full view is covered. When the area's
 * cornerType is 2, the corners of that rectangle are filled too, so the window takes the shape of
 * the oval inscribed in it.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class GuideShadowView extends View {
    /**
     * Read by draw on every frame; while it is null the entire view is masked.
     */
    private HighLightArea highLightRect;
    private List<HighLightArea> highLightRects;
    private Paint borderPaint;
    private Paint maskPaint;

    public GuideShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public GuideShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GuideShadowView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // ARGB with alpha 0xB3, so the content stays partly visible behind the mask.
        maskPaint.setColor(0xB3000000);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xB3000000);
    }

    public void setHighLightRect(HighLightArea highLightRect){
        this.highLightRect = highLightRect;
    }

    public void setHighLightRect(List<HighLightArea> highLightRects){
        this.highLightRects = highLightRects;
    }

    @Override
    public void draw(Canvas canvas) {
        // The mask is painted after the view's own content so that it lies on top.
        super.draw(canvas);
        if (highLightRect != null) {

            Path path = new Path();
            RectF bounds = new RectF(highLightRect.rect);
            // The outline runs down the left edge and then around the inscribed oval through two
            // half-arcs. It returns along the right and top edges, so the filled path covers only
            // the four corners outside the oval.
            if (highLightRect.cornerType == 2) {
                path.moveTo(bounds.left, bounds.top);
                path.lineTo(bounds.left, bounds.bottom);
                path.lineTo(((bounds.right + bounds.left) / 2), bounds.bottom);
                path.arcTo(bounds, 90, 180, false);
                path.arcTo(bounds, 270, 180, false);
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.right, bounds.top);
                path.lineTo(((bounds.right + bounds.left) / 2), bounds.top);
                canvas.drawPath(path, borderPaint);
            }

            // Four bands surround the area. Top and bottom span the full width, while left and
            // right span only the area's height, so the bands never overlap and the area itself
            // stays unpainted.
            Rect topRect = new Rect(0,0,getRight(),highLightRect.rect.top);
            Rect leftRect = new Rect(0,highLightRect.rect.top,highLightRect.rect.left,highLightRect.rect.bottom);
            Rect rightRect = new Rect(highLightRect.rect.right,highLightRect.rect.top,getRight(),highLightRect.rect.bottom);
            Rect bottomRect = new Rect(0,highLightRect.rect.bottom,getRight(),getBottom());

            canvas.drawRect(topRect, maskPaint);
            canvas.drawRect(leftRect, maskPaint);
            canvas.drawRect(rightRect, maskPaint);
            canvas.drawRect(bottomRect, maskPaint);
        } else {
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        }
    }
}
