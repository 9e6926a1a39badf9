package com.qq.reader.module.bookstore.qnative.model;

/**
 * How a title bar over a list (StateChangeTitler) comes and goes as the list scrolls: by the first
 * visible item (POSITION_MODE) or by how far the item at startPosition has scrolled past startY
 * (POSITION_Y_MODE).
 */
public class TitlerControlModel {
    public static final int POSITION_MODE = 0;
    public static final int POSITION_Y_MODE = 1;

    public int mode = POSITION_MODE;
    public int startPosition;
    public int startY;
    /** the fade-in and fade-out times, in milliseconds */
    public int showDuration = 300;
    public int hideDuration = 300;
    /** whether the bar's title shows with the bar */
    public boolean withTitle;
    /** whether the bar also colours the status bar above it */
    public boolean needImmerseMode;
}
