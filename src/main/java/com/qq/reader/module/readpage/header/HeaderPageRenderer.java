/*
 * Draws a page header frame as two nested outlines, each a rectangle with quarter-circle notched
 * corners. drawHeader picks the margins, swaps them in landscape and scales them by the view size
 * against reference sizes in AppConfig. It then calls drawCorners once per outline, which draws
 * four quarter arcs through drawCornerCircle plus the straight edges between them. Offsets shift
 * the whole frame, and the paint's style, colour and stroke width are put back after each call.
 */
package com.qq.reader.module.readpage.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;

public class HeaderPageRenderer
{
    private Context context;
    private TextPaint paint;
    private RectF clipRect;
    private float strokeWidth;
    private float marginLeft;
    private float secondMarginLeft;
    private float marginTop;
    private float secondMarginTop;
    private float radius;
    
    //offset[0]水平偏移  offset[1]垂直偏移
    private float[] offsets = new float[] {0, 0, 0, 0};
    
    /**
     * Only elements 0 and 1 are read, so the array needs at least two. The caller's array itself
     * is kept, so later writes to it move the next draw; null keeps the current offsets.
     */
    public void setOffsets(float[] offset)
    {
        if(offset != null){
            offsets = offset;
        }
    }
    
    public HeaderPageRenderer(Context context){
        // A null paint and a negative stroke width select the defaults built below.
        this(context, null, -1);
    }
    
    public HeaderPageRenderer(Context context, TextPaint paint, float strokeWidth){
        this.context = context;
        this.paint = paint;
        this.strokeWidth = strokeWidth;
        
        // A caller-supplied paint is used as given; drawHeader changes it while drawing and then
        // restores style, colour and stroke width.
        if(this.paint == null)
        {
            this.paint = new TextPaint();
            this.paint.setAntiAlias(true);
            this.paint.setDither(false);
            this.paint.setTypeface(Typeface.SANS_SERIF);
            this.paint.setTextSize(this.context.getResources().getDimensionPixelOffset(
                    R.dimen.common_dp_17));
            this.paint.setColor(Color.BLACK);
            this.paint.setTextAlign(Paint.Align.LEFT);
        }
        
        // Only a negative width is replaced; zero is kept.
        if(this.strokeWidth < 0)
        {
            this.strokeWidth = this.context.getResources().getDimensionPixelOffset(
                    R.dimen.common_dp_1);
        }
        
        this.radius = this.context.getResources().getDimensionPixelOffset(
                R.dimen.common_dp_19);
        
        this.marginTop = this.context.getResources().getDimensionPixelOffset(
                R.dimen.common_dp_35);
        this.marginLeft = this.context.getResources().getDimensionPixelOffset(
                R.dimen.headerpage_marginleft);
        
        this.marginTop = this.context.getResources().getDimensionPixelOffset(
                R.dimen.headerpage_margintop);
        this.secondMarginLeft = this.context.getResources().getDimensionPixelOffset(
                R.dimen.headerpage_second_marginleft);
        this.secondMarginTop = this.context.getResources().getDimensionPixelOffset(
                R.dimen.headerpage_second_margintop);
    }
    
    /**
     * Edges start and stop at radius minus strokeWidth/2 from each corner, so each line overlaps
     * its arc by half a stroke and no gap shows. With pageWidth 1080, marginLeft 40, radius 19,
     * strokeWidth 2 and zero offsets, the top edge runs from x 58 to x 1022. The bottom edge sits
     * at pageHeight - marginTop - strokeWidth.
     */
    private void drawCorners(int pageWidth, int pageHeight, Canvas canvas, float marginLeft, float marginTop){
        //头部顶端左边圆
        drawCornerCircle(1, marginLeft + offsets[0], marginTop + offsets[1], radius, canvas);
        
        //头部顶端左边圆和右边圆之间的线
        canvas.drawLine(marginLeft + offsets[0] + radius - strokeWidth / 2,
                marginTop + offsets[1],
                pageWidth - marginLeft + offsets[0] - radius + strokeWidth / 2,
                marginTop + offsets[1], paint);
        
        //头部顶端右边圆
        drawCornerCircle(2, pageWidth - marginLeft + offsets[0], marginTop + offsets[1], radius,
                canvas);
        
        //头部顶端左边圆与左下角圆之间左边垂线
        canvas.drawLine(marginLeft + offsets[0],
                marginTop + offsets[1]  + radius - strokeWidth / 2,
                marginLeft + offsets[0],
                pageHeight - marginTop + offsets[1]  - strokeWidth - radius
                        + strokeWidth / 2, paint);
        
        //头部左下角圆
        drawCornerCircle(3, marginLeft + offsets[0], pageHeight - marginTop + offsets[1]  - strokeWidth,
                radius, canvas);
        
        //头部顶端右边圆和右下角圆之间右边垂线
        canvas.drawLine(pageWidth - marginLeft + offsets[0], marginTop + offsets[1]  + radius - strokeWidth
                / 2, pageWidth - marginLeft + offsets[0], pageHeight - marginTop
                - strokeWidth - radius + strokeWidth / 2 + offsets[1], paint);
        
        //头部右下角圆
        drawCornerCircle(4, pageWidth - marginLeft + offsets[0], pageHeight - marginTop + offsets[1]
                - strokeWidth, radius, canvas);
        
        //头部左下角圆和右下角圆之间直线
        canvas.drawLine(marginLeft + offsets[0] + radius - strokeWidth / 2, pageHeight
                - marginTop - strokeWidth + offsets[1], pageWidth - marginLeft + offsets[0] - radius
                + strokeWidth / 2, pageHeight - marginTop - strokeWidth + offsets[1], paint);
    }
    
    /**
     * The circle is centred on the frame corner and clipped to the quarter between the two
     * adjoining edges, so the visible arc joins the edge ends and bows into the frame. The clip
     * reaches radius plus strokeWidth from the centre so the full stroke survives; loc 1 at (40,
     * 40) with radius 19 and strokeWidth 1 clips to (40, 40, 60, 60). Any other loc leaves an
     * empty clip and draws nothing.
     */
    private void drawCornerCircle(int loc, float cx, float cy, float radius,
            Canvas canvas)
    {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        
        switch (loc)
        {
            case 1: //左上
                left = cx;
                top = cy;
                right = cx + radius + strokeWidth;
                bottom = cy + radius + strokeWidth;
                break;
            case 2: //右上
                left = cx - radius - strokeWidth;
                top = cy;
                right = left + radius + strokeWidth;
                bottom = cy + radius + strokeWidth;
                break;
            case 3: //左下
                left = cx;
                top = cy - radius - strokeWidth;
                right = cx + radius + strokeWidth;
                bottom = cy;
                break;
            case 4: //右下
                left = cx - radius - strokeWidth;
                top = cy - radius - strokeWidth;
                right = cx;
                bottom = cy;
                break;
        }
        
        clipRect = new RectF(left, top, right, bottom);
        
        // save and restore confine the clip to this one circle.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
    }
    
    public float drawHeader(int vHeight, int vWidth, Canvas canvas)
    {
        float ml = 0;
        float mt = 0;
        float sml = 0;
        float smt = 0;
        
        // A view at least as tall as wide uses the margins as loaded; otherwise the left and top
        // values trade places.
        if(vHeight >= vWidth)
        {
            ml = marginLeft;
            mt = marginTop;
            sml = secondMarginLeft;
            smt = secondMarginTop;
        }
        else
        {
            ml = marginTop;
            mt = marginLeft;
            sml = secondMarginTop;
            smt = secondMarginLeft;
        }
        
        // Height is checked first: vHeight 960 against a reference of 1920 gives scale 0.5, so a
        // margin of 70 becomes 35. Width sets the scale only when the height matches; when both
        // match, nothing is scaled.
        if (vHeight != AppConfig.pendingTaskCount) {
            float scale = 1 * (float) vHeight / (float) AppConfig.pendingTaskCount;
            mt *= scale;
            ml *= scale;
            sml *= scale;
            smt *= scale;
        } else if (vWidth != AppConfig.failCount) {
            float scale = 1 * (float) vWidth / (float) AppConfig.failCount;
            mt *= scale;
            ml *= scale;
            sml *= scale;
            smt *= scale;
        }
        
        canvas.drawColor(Color.TRANSPARENT);
        
        // Saved because the paint may be shared with the caller.
        Paint.Style oldStile = paint.getStyle();
        int oldColor = paint.getColor();
        float oldStrokeWidth = paint.getStrokeWidth();
        
        paint.setStyle(Paint.Style.STROKE);//描边
        paint.setColor(context.getResources().getColor(R.color.headerpage_firstcircle_color));
        paint.setStrokeWidth(strokeWidth);
        
        //画页眉1级圆
        drawCorners(vWidth, vHeight, canvas, ml, mt);
        
        //画页眉2级圆
        paint.setColor(context.getResources().getColor(R.color.headerpage_secondcircle_color));
        drawCorners(vWidth, vHeight, canvas, sml, smt);
        
        paint.setColor(oldColor);
        paint.setStyle(oldStile);
        paint.setStrokeWidth(oldStrokeWidth);
        // Returns the scaled left margin of the first outline.
        return ml;
    }
    
    public void draw(Canvas canvas)
    {
        // The reference sizes are passed as height and width, so both scaling branches are skipped
        // and margins stay unscaled.
        drawHeader(AppConfig.pendingTaskCount, AppConfig.failCount, canvas);
    }
}
