package com.torratro.core;

/**
 * The comic reader's barrage measures: the height of a barrage row (px of the drawn picture), the
 * most rows a picture shows, and the barrage text size (dp).
 */
public class CommonConstants {
    public static final int PIC_HEIGHT_UNIT = 48;
    public static final int MAX_BARRAGE_ROWS = 6;
    public static final float BARRAGE_TEXT_SIZE = 14;
}
