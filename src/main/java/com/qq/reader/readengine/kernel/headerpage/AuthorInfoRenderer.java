/*
 * Draws the author block at the top of a header page: an avatar, the author's name beside it, a
 * tag image after the name outside mode 1001, and a thin rule from there to the right. Every
 * position is derived from the x offset f and the line top f2 plus its paragraph space, using
 * fixed dp sizes, so the shared paint's size plays no part in the layout. The renderer keeps its
 * own paint, so draw changes style, size and color without touching the caller's paint; only the
 * name color comes from applyPaint.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.PageStyle;
import com.qq.reader.readengine.interaction.TouchArea;
import com.qq.reader.readengine.interaction.TouchAreaManager;

import format.epub.view.ZLTextElementAreaArrayList;

public class AuthorInfoRenderer extends BaseRenderer {
    /**
     * Fallback avatar, used in mode 1001 or when the book has no author icon drawable.
     */
    private Drawable authorHead;
    private Drawable authorTag;
    /**
     * Name color; it starts as a resource color and is replaced by the style's text color on each
     * applyPaint.
     */
    private int textColor;
    private Paint paint;
    /**
     * Reused across draws for the avatar's touch bounds, so each draw overwrites it.
     */
    private Rect touchRect = new Rect();

    public AuthorInfoRenderer(Context context, PageStyle pageStyle) {
        super(context, pageStyle);
        this.paint = new TextPaint();
        this.authorHead = context.getResources().getDrawable(R.drawable.author_head_default);
        this.authorTag = context.getResources().getDrawable(R.drawable.bookclub_comment_user_tag_author);
        this.paint.setAntiAlias(true);
        this.paint.setDither(false);
        this.textColor = context.getResources().getColor(R.color.text_color_c103);
    }

    @Override
    public void applyPaint(Context context, TextPaint textPaint, RenderStyle renderStyle) {
        // Only the style's text color is kept for this renderer's own paint; the base call still
        // snapshots the shared paint.
        this.textColor = renderStyle.textColor;
        super.applyPaint(context, textPaint, renderStyle);
    }

    @Override
    public void draw(IBook book, PageItem pageItem, LayerManager layerManager, TextPaint paint, float f, float f2, float f3, int width, int i2, ZLTextElementAreaArrayList zLTextElementAreaArrayList, TouchAreaManager touchAreaManager, Canvas canvas, boolean drawInverted) {
        float f4;
        float measureText;
        float measureText2;
        PageLine pageLine = pageItem.getLine();
        float paraSpace2 = pageLine.getParaSpace() + f2;
        // 1 for mode 1001, which forces the default avatar and a fixed name and drops the author
        // tag; 0 for any other mode.
        int i = pageLine.getMode() == 1001 ? 1 : 0;
        this.paint.setStyle(Paint.Style.FILL);
        float dpToPx = (float) DisplayUtils.dpToPx(20.0f);
        int dpToPx2 = DisplayUtils.dpToPx(15.0f);
        this.paint.setTextSize((float) DisplayUtils.dpToPx(14.0f));
        String string = "\u4f5c\u8005\u6709\u8bdd\u8bf4";
        this.paint.measureText(string);
        this.paint.setColor(-3355444);
        // Avatar top: 20dp below the line top plus paragraph space; e.g. f2 = 100, paraSpace = 10
        // and 20dp = 40px give f5 = 150.
        float f5 = dpToPx + paraSpace2;
        f4 = ((this.paint.descent() - this.paint.ascent()) / 2.0f) + f5;
        float dpToPx3 = (float) DisplayUtils.dpToPx(3.0f);
        // Avatar left edge, 1dp right of the x offset f.
        float dpToPx4 = ((float) DisplayUtils.dpToPx(1.0f)) + f;
        Drawable drawable = this.authorHead;
        if (i == 0 && book != null && book.getAuthorIconDrawable() != null) {
            drawable = book.getAuthorIconDrawable();
        }
        // An empty author id is turned into null, and only a non-empty id registers a touch area
        // below.
        String authorId = (book == null || TextUtils.isEmpty(book.getAuthorId())) ? null : book.getAuthorId();
        int dpToPx5 = DisplayUtils.dpToPx(42.0f);
        int dpToPx6 = DisplayUtils.dpToPx(42.0f);
        // The avatar is a fixed 42dp square with its top-left corner at (dpToPx4, f5).
        drawable.setBounds((int) dpToPx4, (int) f5, ((int) dpToPx4) + dpToPx5, ((int) f5) + dpToPx6);
        drawable.draw(canvas);
        if (AppConfig.ThemeConfig.showShadow) {
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(Color.parseColor("#77000000"));
            // The shadow is a circle inscribed in the avatar square, centred in it with half its
            // side as radius.
            canvas.drawCircle(dpToPx4 + ((float) (dpToPx5 / 2)), f5 + ((float) (dpToPx5 / 2)), (float) (dpToPx5 / 2), shadowPaint);
        }
        if (!TextUtils.isEmpty(authorId)) {
            // The touch rectangle matches the avatar bounds exactly.
            this.touchRect.set((int) dpToPx4, (int) f5, ((int) dpToPx4) + dpToPx5, ((int) f5) + dpToPx6);
            touchAreaManager.addArea(new TouchArea(this.touchRect) {
                @Override
                public boolean onTouchEvent(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean processElement(int i, ZLTextElementAreaArrayList zLTextElementAreaArrayList, BaseFileParser baseFileParser, float f) {
                    return false;
                }

                @Override
                public void draw(Canvas canvas) {
                }
            });
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize((float) DisplayUtils.dpToPx(12.0f));
        this.paint.setColor(this.textColor);
        measureText = (this.paint.descent() - this.paint.ascent());
        // The name starts 12dp right of the avatar's right edge.
        float textX = dpToPx5 + dpToPx4 + ((float) DisplayUtils.dpToPx(12.0f));
        // Offset that centres one line of 12dp text in the 42dp avatar height; e.g. 84px height
        // and 24px text height give 30px, so the baseline is f5 + 30 - ascent.
        float f6 = (((float) dpToPx6) - measureText) / 2.0f;
        // Mode 1001 uses a fixed name; other modes use the book's author, or a fixed fallback when
        // there is no book.
        String name = i != 0 ? "\u5c0f\u9e45\u63a8\u4e66" : book != null ? book.getAuthor() : "\u533f\u540d";
        measureText2 = this.paint.measureText(name);
        canvas.drawText(name, textX, (f5 + f6) - this.paint.ascent(), this.paint);
        float dpToPx7;
        if (i != 0) {
            // Without a tag, the rule starts 12dp after the name.
            dpToPx7 = ((float) DisplayUtils.dpToPx(12.0f)) + (textX + measureText2);
        } else {
            Drawable drawable2 = this.authorTag;
            int dpToPx8 = DisplayUtils.dpToPx(24.0f);
            int dpToPx9 = DisplayUtils.dpToPx(12.0f);
            // The tag sits 8dp after the name, is 24dp wide and 12dp tall, and is centred
            // vertically against the avatar.
            float dpToPx10 = textX + measureText2 + ((float) DisplayUtils.dpToPx(8.0f));
            float f7 = ((float) ((dpToPx6 - dpToPx9) / 2)) + f5;
            drawable2.setBounds((int) dpToPx10, (int) f7, ((int) dpToPx10) + dpToPx8, ((int) f7) + dpToPx9);
            drawable2.draw(canvas);
            if (AppConfig.ThemeConfig.showShadow) {
                Paint shadowPaint2 = new Paint();
                shadowPaint2.setColor(Color.parseColor("#77000000"));
                canvas.drawRect(dpToPx10, f7, dpToPx10 + ((float) dpToPx8), f7 + ((float) dpToPx9), shadowPaint2);
            }
            float tagRight = dpToPx8 + dpToPx10;
            // The rule starts 12dp after the tag's right edge.
            dpToPx7 = ((float) DisplayUtils.dpToPx(12.0f)) + tagRight;
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float) DisplayUtils.dpToPx(0.5f));
        this.paint.setColor(-857479963);
        // The rule runs at the avatar's vertical middle (the half height is an integer division)
        // from dpToPx7 out to f + width.
        float lineY = f5 + (dpToPx6 / 2);
        canvas.drawLine(dpToPx7, lineY, f + ((float) width), lineY, this.paint);
    }
}
