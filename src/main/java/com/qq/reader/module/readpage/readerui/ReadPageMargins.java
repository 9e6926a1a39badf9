package com.qq.reader.module.readpage.readerui;

/**
 * The margins the reader added around the page's text, in pixels, on top of the page's own
 * padding; none until the reader sets them.
 */
public class ReadPageMargins {
    private static int leftMargin;
    private static int rightMargin;
    private static int topMargin;
    private static int bottomMargin;

    public static int getLeftMargin() {
        return leftMargin;
    }

    public static int getRightMargin() {
        return rightMargin;
    }

    public static int getTopMargin() {
        return topMargin;
    }

    public static int getBottomMargin() {
        return bottomMargin;
    }
}
