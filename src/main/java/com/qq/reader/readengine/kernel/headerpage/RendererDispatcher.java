/*
 * Routes header-page drawing by mode: the constructor builds one of each renderer and registers
 * them under their modes, applyAll passes a style to every registered entry, and draw looks up the
 * current line's mode and forwards all its arguments unchanged. applyAll has to run before
 * drawing, since the text renderers draw with the values it snapshots.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a page line's mode to its renderer; a mode with no entry draws nothing. Several modes
 * share one instance, and with it one cached paint snapshot.
 */
public final class RendererDispatcher {
  /**
   * Keys are page-line modes, looked up with the autoboxed int mode.
   */
  private Map<Integer, ElementRenderer> renderers = new HashMap<>();

  public RendererDispatcher(Context context, PageStyle pageStyle) {
    AuthorInfoRenderer authorInfoRenderer = new AuthorInfoRenderer(context, pageStyle);
    PositionedTextRenderer positionedTextRenderer = new PositionedTextRenderer(context, pageStyle);
    TypefaceTextRenderer typefaceTextRenderer = new TypefaceTextRenderer(context, pageStyle);
    TextLineRenderer textLineRenderer = new TextLineRenderer(context, pageStyle);
    BoldTextRenderer boldTextRenderer = new BoldTextRenderer(context, pageStyle);
    StatisticsRenderer statisticsRenderer = new StatisticsRenderer(context, pageStyle);
    CustomDrawRenderer customDrawRenderer = new CustomDrawRenderer(context, pageStyle);
    // Modes 1000 and 1001 share the author renderer, which tells them apart itself.
    register(1000, authorInfoRenderer);
    register(1001, authorInfoRenderer);
    register(108, positionedTextRenderer);
    register(113, positionedTextRenderer);
    register(10, typefaceTextRenderer);
    register(0, textLineRenderer);
    register(1, boldTextRenderer);
    register(104, statisticsRenderer);
    register(105, statisticsRenderer);
    register(106, statisticsRenderer);
    register(107, statisticsRenderer);
    register(112, statisticsRenderer);
    register(110, statisticsRenderer);
    register(111, statisticsRenderer);
    register(2000, statisticsRenderer);
    register(2001, statisticsRenderer);
    // Mode 109 alone goes to the custom drawer.
    register(109, customDrawRenderer);
    register(114, statisticsRenderer);
  }

  private void register(int i, ElementRenderer elementRenderer) {
    this.renderers.put(i, elementRenderer);
  }

  public void applyAll(Context context, TextPaint textPaint, RenderStyle renderStyle) {
    // A renderer registered under several modes is applied once per mode, so shared renderers take
    // the same snapshot repeatedly.
    for (Integer intValue : this.renderers.keySet()) {
      ElementRenderer elementRenderer = this.renderers.get(intValue.intValue());
      if (elementRenderer != null) {
        // Typeface, size and color are saved and restored around each call because renderers set
        // them on the shared paint before snapshotting; without this one renderer's size or
        // typeface would leak into the next snapshot and into the caller's paint. HashMap order is
        // unspecified, so no renderer may rely on another's changes.
        Typeface typeface = textPaint.getTypeface();
        float textSize = textPaint.getTextSize();
        int color = textPaint.getColor();
        elementRenderer.applyPaint(context, textPaint, renderStyle);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
      }
    }
  }

  public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint textPaint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
    int mode = pageItem.getLine().getMode();
    // A mode with no entry gives null and is skipped without error.
    ElementRenderer elementRenderer = this.renderers.get(mode);
    if (elementRenderer != null) {
      elementRenderer.draw(book, pageItem, layerManager, textPaint, f, f2, f3, i, i2, zLTextElementAreaArrayList, touchAreaManager, canvas, z);
    }
  }
}
