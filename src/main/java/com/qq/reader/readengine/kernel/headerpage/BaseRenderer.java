/*
 * Common base for header-page renderers: it holds the context and page style and, on applyPaint,
 * snapshots the shared paint's ascent, descent, size, color and typeface into protected fields
 * that subclasses draw with later.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.readengine.page.PageStyle;

public abstract class BaseRenderer implements ElementRenderer {
    /**
     * These snapshot fields stay at their defaults until applyPaint has run once.
     */
    protected float ascent;
    protected int color;
    protected Context context;
    protected float descent;
    protected PageStyle config;
    protected Typeface typeface;
    protected float textSize;

    public BaseRenderer(Context context, PageStyle pageStyle) {
        this.context = context;
        this.config = pageStyle;
    }

    @Override
    public void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle) {
        this.descent = textPaint.descent();
        this.ascent = textPaint.ascent();
        this.textSize = textPaint.getTextSize();
        this.color = textPaint.getColor();
        this.typeface = textPaint.getTypeface();
    }
}
