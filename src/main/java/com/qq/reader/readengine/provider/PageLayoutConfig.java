package com.qq.reader.readengine.provider;

/**
 * The reading page's size and the padding around its text, in pixels.
 */
public interface PageLayoutConfig {
    int getPageWidth();

    int getPageHeight();

    int getLeftPadding();

    int getRightPadding();

    int getTopPadding();

    int getBottomPadding();
}
