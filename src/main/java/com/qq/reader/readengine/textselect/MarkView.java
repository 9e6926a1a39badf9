package com.qq.reader.readengine.textselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import format.epub.view.TextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;

/**
 * A marked stretch of the page drawn over its text: every character area from the mark's start
 * point to its end point, in reading order. The marks of a selection have handles and a menu; a
 * plain mark (read aloud's) has neither.
 */
public class MarkView {
    private final Paint paint = new Paint();
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private ZLTextElementAreaArrayList areas;

    public MarkView(Context context, boolean withHandles, boolean withMenu, int color) {
        this.paint.setColor(color != 0 ? color : 0x5533B5E5);
    }

    public void setMarkArea(float startX, float startY, float endX, float endY, ZLTextElementAreaArrayList areas) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.areas = areas;
    }

    public void clear() {
        this.areas = null;
    }

    public boolean isMarked() {
        return this.areas != null && (this.endX > 0 || this.endY > 0);
    }

    /**
     * Draws the mark within the page's text frame; descent reaches below the last line's base.
     */
    public void drawMark(Canvas canvas, float top, float bottom, float left, float right, float descent) {
        if (!isMarked()) {
            return;
        }
        for (TextElementArea area : this.areas) {
            boolean afterStart = area.getTop() > this.startY || (area.getTop() == this.startY && area.getLeft() >= this.startX);
            boolean beforeEnd = area.getBottom() < this.endY || (area.getBottom() == this.endY && area.getRight() <= this.endX);
            if (afterStart && beforeEnd && area.getTop() >= top - 1 && area.getBottom() <= bottom + descent + 1) {
                canvas.drawRect(Math.max(left, area.getLeft()), area.getTop(), Math.min(right, area.getRight()),
                        area.getBottom() + descent, this.paint);
            }
        }
    }
}
