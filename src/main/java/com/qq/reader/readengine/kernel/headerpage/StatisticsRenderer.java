/*
 * Hands drawing to the layer manager with the canvas, the page line and the book; the paint,
 * position and touch arguments are not used. It does not override applyPaint, so it only takes the
 * base snapshot.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

/**
 * Draws the overlay layers for the page line. In mode 110 it also reports a stat event
 * on every draw call, so redraws report again.
 */
public class StatisticsRenderer extends BaseRenderer {
  public StatisticsRenderer(Context context, PageStyle pageStyle) {
    super(context, pageStyle);
  }

  @Override
  public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint textPaint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
    PageLine pageLine = pageItem.getLine();
    // layerManager is dereferenced unconditionally, so a null one throws for every mode routed
    // here.
    layerManager.draw(canvas, pageLine, book);
    if (pageLine.getMode() == 110) {
      // The stat call passes null as its extra data.
      RDM.stat("event_Z575", null, this.context);
    }
  }
}
