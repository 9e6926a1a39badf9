/*
 * Holds four page insets in static fields, shared across the process. Each side is set on its own
 * and read back through its getter. All four start at 0, and each setter simply overwrites the
 * previous value.
 */
package com.qq.reader.module.readpage.readerui;

/**
 * 阅读页四边让出的边距(刘海、圆角等)，由 ScreenModeUtils 按屏幕形态设置，排版时加到页边距上
 */
public class ReadPageMargins {

    /**
     * The fields are plain statics with no synchronization, so a reader gets whatever value was
     * last set.
     */
    private static int left;
    private static int top;
    private static int right;
    private static int bottom;

    public static void setLeft(int value) {
        left = value;
    }

    public static void setTop(int value) {
        top = value;
    }

    public static void setRight(int value) {
        right = value;
    }

    public static void setBottom(int value) {
        bottom = value;
    }

    public static int getLeftMargin() {
        return left;
    }

    public static int getTopMargin() {
        return top;
    }

    public static int getRightMargin() {
        return right;
    }

    public static int getBottomMargin() {
        return bottom;
    }
}
