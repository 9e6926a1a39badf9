package com.qq.reader.readengine.page;

import android.text.TextPaint;

/**
 * Page size, margins, paint and scale the page drawer works with.
 */
public interface PageStyle {
    int getMarginTop();

    int getMarginLeft();

    int getWidth();

    int getHeight();

    TextPaint getPaint();

    float getScale();
}
