package com.qq.reader.readengine.page;

import android.text.TextPaint;

/**
 * Page size, text area, line height and paint the page drawer works with.
 */
public interface PageStyle {
    int getContentHeight();

    int getContentWidth();

    float getLineHeight();

    int getPageWidth();

    int getPageHeight();

    TextPaint getPaint();
}
