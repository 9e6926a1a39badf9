/*
 * Base for a rectangular touch region that draws itself and handles its own events;
 * TouchAreaManager picks an area by testing its bounds.
 */
package com.qq.reader.readengine.interaction;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.qq.reader.readengine.fileparse.BaseFileParser;

import format.epub.view.ZLTextElementAreaArrayList;

public abstract class TouchArea {
    protected Rect bounds;

    public abstract void draw(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent motionEvent);

    public abstract boolean processElement(int i, ZLTextElementAreaArrayList zLTextElementAreaArrayList, BaseFileParser baseFileParser, float f);

    public TouchArea(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * With null bounds no point is contained, so hitTest and dispatchTouch pass over the area
     * unless a subclass overrides contains.
     */
    public boolean contains(int x, int y) {
        return this.bounds != null ? this.bounds.contains(x, y) : false;
    }
}
