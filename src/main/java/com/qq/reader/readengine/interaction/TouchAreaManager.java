/*
 * Keeps touch areas in insertion order, draws them and routes each gesture to a single area. The
 * first area that contains the event's point and accepts the event becomes active. Every later
 * event then goes to that area wherever it lands.
 */
package com.qq.reader.readengine.interaction;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchAreaManager {
    private TouchArea activeArea = null;
    private List<TouchArea> areas = new ArrayList();

    public void addArea(TouchArea area) {
        this.areas.add(area);
    }

    public boolean hitTest(int x, int y) {
        for (TouchArea area : this.areas) {
            if (area != null && area.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The active area is released when it returns false for an event, or after it handles up (1)
     * or cancel (3); other actions keep it active.
     */
    public boolean dispatchTouch(MotionEvent event) {
        if (this.activeArea == null) {
            for (TouchArea area : this.areas) {
                if (!(area == null || !area.contains((int) event.getX(), (int) event.getY()) || !area.onTouchEvent(event))) {
                    this.activeArea = area;
                    return true;
                }
            }
            this.activeArea = null;
            return false;
        } else if (!this.activeArea.onTouchEvent(event)) {
            this.activeArea = null;
            return false;
        } else if (event.getAction() != 1 && event.getAction() != 3) {
            return true;
        } else {
            this.activeArea = null;
            return true;
        }
    }

    public void clearAreas() {
        this.areas.clear();
    }

    public void drawAll(Canvas canvas) {
        for (TouchArea area : this.areas) {
            area.draw(canvas);
        }
    }
}
