/*
 * Hands all drawing of its element to a HeaderPageDrawer, which works from the page's full height
 * and width and the book rather than the line's position arguments. applyPaint forwards the shared
 * paint's color and typeface and the style's title and info colors to the drawer, then takes the
 * base snapshot.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

public class CustomDrawRenderer extends BaseRenderer {
  private HeaderPageDrawer drawer;

  public CustomDrawRenderer(Context context, PageStyle pageStyle) {
    super(context, pageStyle);
    this.drawer = new HeaderPageDrawer(context);
  }

  @Override
  public void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle) {
    this.drawer.setPaintColor(textPaint.getColor());
    this.drawer.setTypeface(textPaint.getTypeface());
    this.drawer.setTitleColor(renderStyle.titleColor);
    this.drawer.setInfoColor(renderStyle.infoColor);
    super.applyPaint(context, textPaint, renderStyle);
  }

  @Override
  public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
    // The drawer takes the height first, then the width.
    this.drawer.draw(this.config.getPageHeight(), this.config.getPageWidth(), canvas, book);
  }
}
