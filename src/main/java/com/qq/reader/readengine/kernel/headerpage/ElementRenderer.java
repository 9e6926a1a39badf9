package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

/**
 * One renderer per kind of header-page element, chosen by the page line's mode. applyPaint
 * captures style from a shared paint, and draw paints one page item.
 */
public interface ElementRenderer {
    void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle);

    void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint textPaint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z);
}
