/*
 * Draws a title line the way TextLineRenderer does, but in fake bold; with a custom style it
 * snapshots the reader text size and the style's title color instead of the paint's own.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

public class BoldTextRenderer extends TextLineRenderer {
    public BoldTextRenderer(Context context, PageStyle pageStyle) {
        super(context, pageStyle);
    }

    @Override
    public void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle) {
        // The setters change the shared paint just before the base snapshot;
        // RendererDispatcher.applyAll restores size and color afterwards, so the change lands only
        // in this renderer's fields.
        if (renderStyle.useCustomStyle) {
            textPaint.setTextSize(AppConfig.ThemeConfig.getReaderTextSize(context));
            textPaint.setColor(renderStyle.titleColor);
        }
        super.applyPaint(context, textPaint, renderStyle);
    }

    @Override
    public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint textPaint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
        // Bold is switched off again after drawing because the paint is shared with the other
        // renderers and must not carry it into their lines.
        textPaint.setFakeBoldText(true);
        super.draw(book, pageItem, layerManager, textPaint, f, f2, f3, i, i2, zLTextElementAreaArrayList, touchAreaManager, canvas, z);
        textPaint.setFakeBoldText(false);
    }
}
