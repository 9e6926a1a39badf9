/*
 * Sorts a touch point into a grid of thirds of a view's width and height. The right column and the
 * bottom-middle cell give 0. The left column and the top-middle cell give 1. Only the centre cell
 * gives 2.
 */
package com.qq.reader.readengine.interaction;

import android.view.View;

public class TapZone {
    public static int zoneOf(View view, float x, float y) {
        return computeZone(x, y, view.getWidth(), view.getHeight());
    }

    /**
     * Thirds use integer division. Example: width 1080 gives cellWidth 360, so x ≥ 720 is zone 0
     * and x < 360 is zone 1.
     */
    public static int computeZone(float x, float y, int width, int height) {
        int cellHeight = height / 3;
        int cellWidth = width / 3;
        if (x >= ((float) (cellWidth << 1))) {
            return 0;
        }
        if (x < ((float) cellWidth)) {
            return 1;
        }
        if (y >= ((float) (cellHeight << 1))) {
            return 0;
        }
        if (y < ((float) cellHeight)) {
            return 1;
        }
        return 2;
    }

    public static boolean isInMiddleColumn(View view, float x, float y) {
        int cellWidth = view.getWidth();
        int third = cellWidth / 3;
        return ((float) third) <= x && x < ((float) (cellWidth - third));
    }
}
