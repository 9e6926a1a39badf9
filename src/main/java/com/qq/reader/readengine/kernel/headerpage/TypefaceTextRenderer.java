/*
 * A text line renderer whose snapshot uses a typeface loaded once at construction; when loading
 * yields null, the shared paint's own typeface is snapshotted instead.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.text.TextPaint;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.readengine.page.PageStyle;

public class TypefaceTextRenderer extends TextLineRenderer {
    public TypefaceTextRenderer(Context context, PageStyle pageStyle) {
        super(context, pageStyle);
        this.typeface = DisplayUtils.loadTypeface("88");
    }

    @Override
    public void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle) {
        // Setting it before the base call is what puts it in the snapshot.
        if (this.typeface != null) {
            textPaint.setTypeface(this.typeface);
        }
        super.applyPaint(context, textPaint, renderStyle);
    }
}
