/*
 * Draws a title line with the paint snapshot that applyPaint took: draw writes the snapshotted
 * typeface, size and color back onto the shared paint, then drawText positions and draws the
 * characters. Subclasses override either step: one changes the snapshot or paint, the other the
 * placement.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.layout.CharWidthMeasurer;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.TextElementArea;
import format.epub.view.TextControlElement;
import format.epub.view.ZLTextElementAreaArrayList;

import java.util.List;

/**
 * Places the title one character per colorHigh pair. It records each character's bounds in its
 * TextElementArea and collects those lines as text areas.
 */
public class TextLineRenderer extends BaseRenderer {
    public TextLineRenderer(Context context, PageStyle pageStyle) {
        super(context, pageStyle);
    }

    /**
     * Restores the snapshot so this line draws with the style captured in applyPaint, whatever the
     * previous line left on the paint.
     */
    public void applyTextStyle(TextPaint textPaint) {
        textPaint.setTypeface(this.typeface);
        textPaint.setTextSize(this.textSize);
        textPaint.setColor(this.color);
    }

    @Override
    public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
        applyTextStyle(paint);
        DisplayUtils.markTime();
        drawText(book, pageItem, layerManager, paint, f, f2, f3, i, i2, zLTextElementAreaArrayList, touchAreaManager, canvas, z);
    }

    public void drawText(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float f, float f2, float f3, int i, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean z) {
        List<TextElementArea> lines = pageItem.getLines();
        PageLine pageLine = pageItem.getLine();
        float[] colorHigh = pageLine.getColorHigh();
        float[] fArr = new float[colorHigh.length];
        String title = pageItem.getTitle();
        // Right limit for the last character: the x offset plus the width argument i.
        float f4 = f + ((float) i);
        boolean z2 = true;
        for (int i3 = 0; i3 < colorHigh.length; i3 += 2) {
            // One TextElementArea per pair, so lines must have at least colorHigh.length / 2
            // entries.
            TextElementArea line = lines.get(i3 / 2);
            fArr[i3] = colorHigh[i3] + f;
            float top = z ? pageLine.getParaSpace() + f2 : f3;
            fArr[i3 + 1] = top - this.ascent;
            float right;
            // Every character but the last ends where the next begins; the last is measured and
            // clamped at f4, e.g. f = 20 and i = 300 give f4 = 320, so a last glyph at 310 with
            // width 24 ends at 320, not 334.
            if (i3 + 2 < fArr.length) {
                right = colorHigh[i3 + 2] + f;
            } else {
                // The measured character is the control element's text when the area holds one,
                // otherwise the title's character at this index, or a space past the title's end.
                float measureText = new CharWidthMeasurer().measureChar((line.getElement() instanceof TextControlElement ? ((TextControlElement) line.getElement()).toString() : (i3 / 2 < title.length() ? String.valueOf(title.charAt(i3 / 2)) : " ")).charAt(0), paint);
                right = fArr[i3] + measureText >= f4 ? f4 : measureText + fArr[i3];
            }
            line.setLeft(fArr[i3]);
            line.setRight(right);
            line.setTop(top);
            // Bottom is the top plus the text height plus one more descent: top - ascent + 2 *
            // descent.
            line.setBottom((2.0f * this.descent) - this.ascent + top);
            // once a hidden control element is met, no further areas are collected
            if ((line.getElement() instanceof TextControlElement) && ((TextControlElement) line.getElement()).isHidden()) {
                z2 = false;
            }
            // Collected areas get the page item's whole start and end positions, not per-character
            // ones.
            if (z2) {
                line.setStartPosition(pageItem.getStartPosition());
                line.setEndPosition(pageItem.getEndPosition());
                zLTextElementAreaArrayList.add(line);
            }
        }
        canvas.drawPosText(title, fArr, paint);
    }
}
