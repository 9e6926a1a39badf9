/*
 * Draws a title with the typeface its parent loads, one glyph per colorHigh pair, but unlike
 * TextLineRenderer it sets no area bounds and adds nothing to the area list.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

public class PositionedTextRenderer extends TypefaceTextRenderer {
    public PositionedTextRenderer(Context context, PageStyle pageStyle) {
        super(context, pageStyle);
    }

    @Override
    public void drawText(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
        PageLine pageLine = pageItem.getLine();
        float[] colorHigh = pageLine.getColorHigh();
        float[] fArr = new float[colorHigh.length];
        String title = pageItem.getTitle();
        // Even indexes of colorHigh hold x offsets and the odd slot of each pair receives the
        // baseline; e.g. colorHigh {0, 0, 30, 0}, f = 20, top 100 and ascent -24 give {20, 124,
        // 50, 124}.
        for (int i3 = 0; i3 < colorHigh.length; i3 += 2) {
            float f4 = colorHigh[i3];
            fArr[i3] = f4 + ((float) (((double) f) + 0.0d));
            // With z the top is the line top plus its paragraph space; without it f3 is used as
            // is.
            f4 = z ? pageLine.getParaSpace() + f2 : f3;
            fArr[i3 + 1] = f4 - ((float) (((double) this.ascent) + 0.0d));
        }
        // drawPosText needs two positions for each character of the title, so colorHigh must hold
        // at least one pair per character.
        canvas.drawPosText(title, fArr, paint);
    }
}
