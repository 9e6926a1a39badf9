/*
 * Draws a book's title page onto a Canvas in one of five layouts, chosen by the book's read type
 * and net id, by whether it has both an author signature and a sign time, and by whether the
 * drawing area is wider than it is tall. draw subtracts the static paddings and binds the book
 * into fields. For a nonzero read type or a positive net id, it first has HeaderPageRenderer draw
 * a header and stores the returned height in HeaderPageDimens.footerHeight; otherwise it draws
 * only centred title and author text. Every step shares one TextPaint whose size, color and
 * typeface keep changing, so steps save and restore the color around their sub-calls. The paddings
 * and HeaderPageDimens are static, so all instances share them.
 */
package com.qq.reader.readengine.kernel.headerpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookchapter.online.BookChapterInfo;
import com.qq.reader.module.readpage.header.HeaderPageRenderer;
import com.qq.reader.readengine.model.IBook;

import java.util.List;

/**
 * The private draw steps read book, bookName and authorName, so they rely on draw having called
 * bindBook first.
 */
public class HeaderPageDrawer
{
    /**
     * Static and written only by the static setters, so one value applies to every instance; the
     * setters must run before draw for the content area to reflect them.
     */
    private static int paddingBottom = 0;
    private static int paddingLeft = 0;
    private static int paddingRight = 0;
    private static int paddingTop = 0;
    /**
     * Set by bindBook; never null or blank afterwards, because a fixed placeholder replaces a
     * missing name.
     */
    private String authorName;
    /**
     * Set by bindBook; an absent short name becomes the empty string, which wraps to no title
     * lines.
     */
    private String bookName;
    private float bookNameMarginLeft;
    private float bookNameSize;
    private float copyrightGap;
    private float coverGap;
    private float coverTextGap;
    private String rightsInfo;
    private float footerGap;
    /**
     * Color of the rights line. It stays 0, a fully transparent color, until setInfoColor is
     * called.
     */
    private int infoColor;
    private float lineWidth;
    private float topMarginLandscape;
    private float topMarginPortrait;
    private float horizontalMargin;
    private float horizontalMarginAlt;
    /**
     * Built with this same paint, so its drawHeader can leave the paint changed; draw restores the
     * color afterwards.
     */
    private HeaderPageRenderer pageLayout;
    private float lineSpacing;
    private BookChapterInfo tailInfo;
    /**
     * Single shared paint. Each method sets the text size it needs before measuring, because the
     * previous step leaves its own size behind.
     */
    private TextPaint paint;
    private float spacing;
    private float smallSpacing;
    private float nameAuthorSize;
    private Context context;
    private IBook book;
    /**
     * Used as a bottom offset in the stacked layouts and as the right margin of the text column in
     * drawScaled and measureContentBottom.
     */
    private float marginBottom;
    /**
     * Loaded from the same dimension as marginLeftLandscape, so the two always hold equal values.
     */
    private float marginLeft;
    private float marginLeftLandscape;
    private float authorTextSize;
    private float rightTextSize;
    private float spacingAfterAuthor;
    /**
     * Used only by drawNoCover for the title lines. It is 0 (transparent) until setTitleColor is
     * called.
     */
    private int titleColor;

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public HeaderPageDrawer(Context context) {
        this.context = context;
        this.paint = new TextPaint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(false);
        this.paint.setTypeface(Typeface.SANS_SERIF);
        this.paint.setTextSize(this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_17));
        // -16777216 is 0xFF000000, opaque black; this stays the text color until setPaintColor
        // changes it.
        this.paint.setColor(-16777216);
        this.paint.setTextAlign(Paint.Align.LEFT);

        // getDimensionPixelOffset truncates each size to whole pixels before it is stored as a
        // float.
        this.bookNameSize = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_bookname_size);
        this.spacingAfterAuthor = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_69);
        this.lineSpacing = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_2);
        this.marginBottom = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_marginbottom);
        this.marginLeft = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_landscape_marginleft);
        this.marginLeftLandscape = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_landscape_marginleft);
        this.spacing = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_14);
        this.smallSpacing = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        this.bookNameMarginLeft = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_bookname_marginleft);
        this.coverGap = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_24);
        this.authorTextSize = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_15);
        this.copyrightGap = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_16);

        this.horizontalMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
        this.topMarginLandscape = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_55);
        this.horizontalMarginAlt = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_80);
        this.topMarginPortrait = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_110);

        this.nameAuthorSize = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_resouce_size);
        this.rightTextSize = this.context.getResources().getDimensionPixelOffset(R.dimen.headerpage_right_size);
        this.rightsInfo = this.context.getResources().getString(R.string.rights_info);
        this.lineWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.common_dp_1);

        // These two gaps come from getDimension and are cast to int, which also truncates them to
        // whole pixels.
        this.coverTextGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_18);
        this.footerGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_14);
        this.pageLayout = new HeaderPageRenderer(this.context, this.paint, this.lineWidth);

        // Overwrites the shared static HeaderPageDimens on every construction, so the most
        // recently built instance's resources win.
        HeaderPageDrawer.HeaderPageDimens.loadDimens(context);
    }

    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    /**
     * The signature layouts end by setting SANS_SERIF, so after a signature is drawn the paint no
     * longer uses a face set here.
     */
    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    /**
     * Entry point. book must be non-null, because bindBook dereferences it before any check.
     */
    public void draw(int height, int width, Canvas canvas, IBook book) {
        // For example, height 1920 with paddingTop 60 and paddingBottom 40 leaves a contentHeight
        // of 1820.
        int contentHeight = height - (paddingBottom + paddingTop);
        int contentWidth = width - (paddingLeft + paddingRight);
        bindBook(book);
        // The cover, header and rights layouts run only for a nonzero read type or a positive net
        // id; any other book gets title and author text alone.
        if ((book.getReadType() != 0) || (this.book.getBookNetId() > 0L)) {
            int color = this.paint.getColor();
            boolean narrow = true;
            // A square area counts as narrow, since only a strictly wider area clears the flag.
            if (contentWidth > contentHeight) {
                narrow = false;
            }
            // Passes all four paddings to the renderer in left, top, right, bottom order.
            this.pageLayout.setOffsets(new float[] { paddingLeft, paddingTop, paddingRight, paddingBottom });
            // The height returned by drawHeader is kept globally; drawPortrait later uses it to
            // shift the centred rights line.
            HeaderPageDrawer.HeaderPageDimens.footerHeight = this.pageLayout.drawHeader(contentHeight, contentWidth, canvas);
            // Restores the color captured before drawHeader, which shares this paint.
            this.paint.setColor(color);
            this.paint.setStyle(Paint.Style.FILL);
            // A signature layout needs both the author signature and the sign time. If either is
            // empty, a plain cover layout at scale 1 is used instead.
            if ((TextUtils.isEmpty(book.getAuthorSign())) || (TextUtils.isEmpty(book.getSignTime()))) {
                if (narrow) {
                    drawScaledPortrait(contentHeight, contentWidth, canvas, 1.0F);
                } else {
                    drawScaled(contentHeight, contentWidth, canvas, 1.0F);
                }
                this.paint.setColor(color);
            } else {
                // Reached only when both the signature and the sign time are present.
                drawContent(contentHeight, contentWidth, canvas, book);
            }
        } else {
            // The no-cover path never calls the header renderer, so footerHeight keeps whatever
            // value the last such call set.
            drawNoCover(contentHeight, contentWidth, canvas, book);
        }
    }

    /**
     * A wide area goes to drawPortrait, which places the cover and text on the left and a tilted
     * signature on the right. A tall or square area goes to drawLandscape, which stacks everything
     * down the centre. The caller's color is restored afterwards.
     */
    private void drawContent(int height, int width, Canvas canvas, IBook book) {
        int color = this.paint.getColor();
        if (width > height) {
            drawPortrait(height, width, canvas, book);
        } else {
            drawLandscape(height, width, canvas, book);
        }
        this.paint.setColor(color);
    }

    /**
     * Measures the cover column, from the cover top to the last author line, so drawPortrait can
     * centre it vertically. Only the last title line adds its bare glyph height. With ascent -30
     * and descent 8, two lines give (int)53.2 + 38 = 91. Leaves the paint at nameAuthorSize.
     */
    private int measureTextHeight() {
        int coverHeight = (int)this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_height);
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        // Uses the same wrap width as drawPortrait, so the measured line count matches the drawn
        // one.
        int textWidth = (int)HeaderPageDrawer.HeaderPageDimens.contentWidth;
        List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, textWidth);
        float lineHeight = (this.paint.descent() - ascent) * 1.4F;
        // The frame padding is not included here; drawPortrait subtracts it separately when
        // centring.
        int height = (int)(coverHeight + this.spacing);
        for (int index = 0; index < lines.size(); index++) {
            if (index == lines.size() - 1) {
                height = (int)(height + (this.paint.descent() - ascent));
            } else {
                height = (int)(height + lineHeight);
            }
        }
        height = (int)(height + this.smallSpacing);
        this.paint.setTextSize(this.nameAuthorSize);
        float authorAscent = this.paint.ascent();
        // Appends the same fixed suffix to the author name that drawPortrait draws, so both wrap
        // the same way.
        List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, textWidth);
        float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
        for (int index = 0; index < authorLines.size(); index++) {
            height = (int)(height + authorLineHeight);
        }
        return height;
    }

    /**
     * Estimates the height of the signature block; drawPortrait uses only the returned number, to
     * place the rights line. With an 18px sign size, 4px and 12px gaps and two lines of 27px
     * (descent minus ascent plus the 5px gap), it adds 52 + 54 and then the rights size, the name
     * size, 5 and 12. It leaves the paint at the sign size and the text_color_c101 color.
     */
    private int measureSignHeight(int width, String sign) {
        int signTextSize = (int)this.context.getResources().getDimension(R.dimen.common_dp_18);
        this.paint.setTextSize(signTextSize);
        int height = (int)(0 + signTextSize + this.context.getResources().getDimension(R.dimen.common_dp_4)) + signTextSize;
        int lineGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_5);
        height = (int)(height + this.context.getResources().getDimension(R.dimen.common_dp_12));
        // Width reserved for the cover column: the cover plus a marginLeft on each side. The
        // signature wraps in what remains, less one more marginLeft.
        int coverSpace = (int)(this.marginLeft * 2.0F + this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_width));
        List<char[]> lines = DisplayUtils.splitLines(sign, this.paint, width - coverSpace - this.marginLeft);
        float ascent = this.paint.ascent();
        float lineHeight = this.paint.descent() - ascent + lineGap;
        this.paint.setColor(this.context.getResources().getColor(R.color.text_color_c101));
        for (int index = lines.size() - 1; index >= 0; index--) {
            height = (int)(height + lineHeight);
        }
        return (int)((int)(height + this.rightTextSize) + this.nameAuthorSize) + lineGap + (int)this.context.getResources().getDimension(R.dimen.common_dp_12);
    }

    /**
     * Two-column layout. On the left, a framed cover sits over its centred title and author lines,
     * vertically centred as one block. On the right, a rights line is drawn and the author
     * signature is stacked upward above it on a canvas rotated by 7 degrees.
     */
    private void drawPortrait(int height, int width, Canvas canvas, IBook book) {
        int coverWidth = (int)this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_width);
        int coverHeight = (int)this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_height);
        // textLeft puts the cover 48dp inside the text column that starts at leftMargin, which
        // centres it in a column of width contentWidth.
        int textLeft = (int)HeaderPageDrawer.HeaderPageDimens.textLeft;
        int frameLeft = paddingLeft + textLeft;
        int framePadding = (int)this.context.getResources().getDimension(R.dimen.common_dp_6);
        // Centres the cover, title and author block vertically. For example, height 1000, a
        // measured block of 600 and a 6px padding give a frameTop of 197.
        int frameTop = (height - measureTextHeight() - framePadding) / 2;
        int color = this.paint.getColor();
        // drawFrame sets its own line color, so the caller's color is saved and restored around
        // it.
        drawFrame(canvas, frameLeft, frameTop, coverWidth + framePadding, coverHeight + framePadding);
        this.paint.setColor(color);

        // Insets the cover by half the frame padding on each side, so it sits inside the outline.
        drawCoverBitmapScaled(canvas, framePadding / 2 + frameLeft, framePadding / 2 + frameTop, coverHeight);

        // The text starts below the padded frame. This matches measureTextHeight, which adds the
        // same spacing after the cover height.
        int y = (int)(coverHeight + framePadding + frameTop + this.spacing);
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, HeaderPageDrawer.HeaderPageDimens.contentWidth);
        float lineHeight = (this.paint.descent() - ascent) * 1.4F;
        // Right edge of the left column; the right-hand block is centred in the space between this
        // edge and the full width.
        int textRight = (int)(HeaderPageDrawer.HeaderPageDimens.contentWidth + HeaderPageDrawer.HeaderPageDimens.leftMargin);
        int lineIndex = 0;
        for (char[] line : lines) {
            float textWidth = this.paint.measureText(line, 0, line.length);
            // Centres each title line inside the column, offsetting from leftMargin by half the
            // unused column width.
            canvas.drawText(line, 0, line.length, HeaderPageDrawer.HeaderPageDimens.leftMargin + (HeaderPageDrawer.HeaderPageDimens.contentWidth - textWidth) / 2.0F, y - ascent, this.paint);
            // Only the last line advances by its bare glyph height; earlier lines use the 1.4x
            // line height, matching measureTextHeight.
            if (lineIndex == lines.size() - 1) {
                y = (int)(y + (this.paint.descent() - ascent));
            } else {
                y = (int)(y + lineHeight);
            }
            lineIndex++;
        }
        int authorY = (int)(y + this.smallSpacing);
        this.paint.setTextSize(this.nameAuthorSize);
        float authorAscent = this.paint.ascent();
        List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, HeaderPageDrawer.HeaderPageDimens.contentWidth);
        float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
        for (int index = 0; index < authorLines.size(); index++) {
            char[] line = authorLines.get(index);
            float textWidth = this.paint.measureText(line, 0, line.length);
            canvas.drawText(line, 0, line.length, (HeaderPageDrawer.HeaderPageDimens.contentWidth - textWidth) / 2.0F + HeaderPageDrawer.HeaderPageDimens.leftMargin, authorY - authorAscent, this.paint);

            authorY = (int)(authorY + authorLineHeight);
        }
        // Sizes the signature block; this call also changes the paint's size and color, which the
        // next lines reset.
        int signHeight = measureSignHeight(width, book.getAuthorSign());
        // Places the rights baseline midway through the space left below the signature height. For
        // example, a sign height of 300 and a height of 1000 give 300 + 350 = 650.
        int rightsY = signHeight + (height - signHeight) / 2;
        this.paint.setColor(this.infoColor);
        this.paint.setTextSize(this.rightTextSize);
        String rights = this.rightsInfo;
        // Centres the rights text right of textRight, shifted left by half the footer height. For
        // example, width 2000, textRight 600, text width 200 and footer 100 give 550 + 600 = 1150.
        canvas.drawText(rights, (int)((width - textRight - this.paint.measureText(rights, 0, rights.length()) - HeaderPageDrawer.HeaderPageDimens.footerHeight) / 2.0F + textRight), rightsY, this.paint);
        ReaderApplication.getApplicationImp().getString(R.string.default_publish_copyright_info, ReaderApplication.getApplicationImp().getString(R.string.app_name));

        this.paint.setColor(color);
        this.paint.setTextSize(this.nameAuthorSize);
        float copyrightAscent = this.paint.ascent();
        float copyrightTextHeight = this.paint.descent() - copyrightAscent;
        int signLineGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_5);
        int copyrightY = (int)(rightsY - (signLineGap + copyrightTextHeight));
        List<char[]> copyrightLines = DisplayUtils.splitLines("", this.paint, width - textRight - this.marginLeft);
        float copyrightLineHeight = copyrightTextHeight + this.lineSpacing;
        for (int index = copyrightLines.size() - 1; index >= 0; index--) {
            char[] line = copyrightLines.get(index);
            int left = (int)((width - textRight - this.paint.measureText(line, 0, line.length) - HeaderPageDrawer.HeaderPageDimens.footerHeight) / 2.0F + textRight);
            canvas.drawText(line, 0, line.length, left, copyrightY, this.paint);
            copyrightY = (int)(copyrightY - copyrightLineHeight);
        }
        // getDimension truncated to int. This value is both the signature font size and the
        // vertical step between the stacked signature rows.
        int signTextSize = (int)this.context.getResources().getDimension(R.dimen.common_dp_18);
        // 0.1221730520608666 rad is the 7 degree tilt of the signature block
        int signTimeY = (int)((int)(copyrightY - this.context.getResources().getDimension(R.dimen.common_dp_12)) - signTextSize
                + textRight * Math.tan(0.1221730520608666D) / 2.0D);
        this.paint.setColor(this.context.getResources().getColor(R.color.text_color_c103));
        this.paint.setTextSize(signTextSize);
        // If the typeface lookup returns null, the current face stays in use for the signature.
        Typeface signTypeface = DisplayUtils.loadTypeface("88");
        if (signTypeface != null) {
            this.paint.setTypeface(signTypeface);
        }
        String signTime = book.getSignTime();
        int authorGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_4);
        int signRightMargin = (int)this.context.getResources().getDimension(R.dimen.common_dp_12);
        // Rotation pivot: horizontally centred, and three sign-size rows plus the gaps below the
        // sign-time baseline.
        Point pivot = new Point(width / 2, signTextSize * 3 + signTimeY + authorGap + signRightMargin);
        // This rotation is undone only by the matching rotate(7) around the same pivot at the end.
        // The two calls must stay paired, because the canvas is not saved or restored here.
        canvas.rotate(-7.0F, pivot.x, pivot.y);

        // Right-aligns the sign time half a marginLeft from the right edge, then pulls it in by a
        // further 12dp when drawing.
        int signTimeX = (int)(width - this.paint.measureText(signTime, 0, signTime.length()) - this.marginLeft / 2.0F);
        canvas.drawText(signTime, 0, signTime.length(), signTimeX - signRightMargin, signTimeY, this.paint);
        // The author name sits one sign-size row plus a 4dp gap above the sign time, using the
        // same right alignment.
        int authorSignY = signTimeY - authorGap - signTextSize;
        String author = this.authorName;
        int authorX = (int)(width - this.paint.measureText(author, 0, author.length()) - this.marginLeft / 2.0F);
        canvas.drawText(author, 0, author.length(), authorX - signRightMargin, authorSignY, this.paint);
        // The signature is trimmed and wrapped to the width right of the left column, less one
        // marginLeft.
        List<char[]> signLines = DisplayUtils.splitLines(book.getAuthorSign().trim(), this.paint, width - textRight - this.marginLeft);
        float signAscent = this.paint.ascent();
        float signLineHeight = this.paint.descent() - signAscent + signLineGap;
        this.paint.setColor(this.context.getResources().getColor(R.color.text_color_c103));
        int signIndex = signLines.size() - 1;
        // The last signature line starts one row plus 12dp above the author name.
        int signY = authorSignY - signRightMargin - signTextSize;
        // Walks the lines from last to first, moving upward each time, so the block grows upward
        // from its anchor and its bottom line stays fixed above the author name.
        while (signIndex >= 0) {
            char[] line = signLines.get(signIndex);
            // Each line is right-aligned against signMarginLeft, nudged right by the 4dp gap.
            float left = width - this.paint.measureText(line, 0, line.length) - HeaderPageDrawer.HeaderPageDimens.signMarginLeft + authorGap;
            canvas.drawText(line, 0, line.length, left, signY, this.paint);
            signIndex--;
            signY = (int)(signY - signLineHeight);
        }
        // Resets color, size and typeface before the canvas rotation is undone.
        this.paint.setColor(color);
        this.paint.setTextSize(this.nameAuthorSize);
        this.paint.setTypeface(Typeface.SANS_SERIF);
        canvas.rotate(7.0F, pivot.x, pivot.y);
    }

    /**
     * Outlines a rectangle with four 1px lines in a fixed color. It leaves that color on the
     * paint, so callers restore their own.
     */
    private void drawFrame(Canvas canvas, int left, int top, int width, int height) {
        this.paint.setColor(521409556);
        this.paint.setStrokeWidth(1.0F);
        canvas.drawLine(left, top, left, top + height, this.paint);
        canvas.drawLine(left, top, left + width, top, this.paint);
        canvas.drawLine(left + width, top, left + width, top + height, this.paint);
        canvas.drawLine(left, top + height, left + width, top + height, this.paint);
    }

    /**
     * Stacked layout centred horizontally: a framed cover at the shared coverTop, then title and
     * author lines. The rights line and the tilted signature block are then built upward from the
     * bottom margin.
     */
    private void drawLandscape(int height, int width, Canvas canvas, IBook book) {
        int coverWidth = (int)this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_width);
        int coverHeight = (int)this.context.getResources().getDimension(R.dimen.headerpage_origin_conver_height);
        int framePadding = (int)this.context.getResources().getDimension(R.dimen.common_dp_6);
        // Subtracts half the padding so that the cover itself, not its frame, lands at coverTop
        // plus paddingTop.
        int frameTop = (int)HeaderPageDrawer.HeaderPageDimens.coverTop - framePadding / 2 + paddingTop;
        // Centres the padded frame horizontally.
        int frameLeft = (width - coverWidth - framePadding) / 2;
        int color = this.paint.getColor();
        drawFrame(canvas, frameLeft, frameTop, coverWidth + framePadding, coverHeight + framePadding);
        this.paint.setColor(color);
        drawCoverBitmapScaled(canvas, framePadding / 2 + frameLeft, framePadding / 2 + frameTop, coverHeight);
        float nameMargin = this.bookNameMarginLeft;
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        // Wraps the title to the full width less a bookNameMarginLeft on each side.
        List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, width - nameMargin * 2.0F);

        // footerGap separates the frame's bottom edge from the first title line.
        int y = (int)(coverHeight + framePadding + frameTop + this.footerGap);
        float lineHeight = (this.paint.descent() - ascent) * 1.4F;
        this.paint.setColor(color);
        int lineIndex = 0;
        for (char[] line : lines) {
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, y - ascent, this.paint);
            if (lineIndex == lines.size() - 1) {
                y = (int)(y + (this.paint.descent() - ascent));
            } else {
                y = (int)(y + lineHeight);
            }
            lineIndex++;
        }
        this.paint.setColor(color);
        int authorY = (int)(y + this.context.getResources().getDimension(R.dimen.common_dp_10));
        float authorMargin = this.bookNameMarginLeft;
        this.paint.setTextSize(this.nameAuthorSize);
        float authorAscent = this.paint.ascent();
        List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, width - authorMargin * 2.0F);
        float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
        for (int index = 0; index < authorLines.size(); index++) {
            char[] line = authorLines.get(index);
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, authorY - authorAscent, this.paint);

            authorY = (int)(authorY + authorLineHeight);
        }
        if ((this.book.getReadType() != 0) || (this.book.getBookNetId() > 0L)) {
            // Ascent and descent here still belong to the author size, since the rights size is
            // set only afterwards. rightsY therefore subtracts that text height.
            float rightsAscent = this.paint.ascent();
            float rightsTextHeight = this.paint.descent() - rightsAscent;
            // For example, height 1800, a marginBottom of 60 and a text height of 30 put the
            // rights baseline at 1710.
            int rightsY = height - (int)this.marginBottom - (int)rightsTextHeight;
            this.paint.setColor(this.infoColor);
            this.paint.setTextSize(this.rightTextSize);
            String rights = this.rightsInfo;
            canvas.drawText(rights, (width - this.paint.measureText(rights, 0, rights.length())) / 2.0F, rightsY, this.paint);
            float copyrightMargin = this.bookNameMarginLeft;
            ReaderApplication.getApplicationImp().getString(R.string.default_publish_copyright_info, ReaderApplication.getApplicationImp().getString(R.string.app_name));
            this.paint.setColor(color);
            this.paint.setTextSize(this.nameAuthorSize);
            float copyrightAscent = this.paint.ascent();
            float copyrightTextHeight = this.paint.descent() - copyrightAscent;
            int copyrightY = (int)(rightsY - ((int)this.context.getResources().getDimension(R.dimen.common_dp_3) + copyrightTextHeight));
            List<char[]> copyrightLines = DisplayUtils.splitLines("", this.paint, width - copyrightMargin * 2.0F);
            float copyrightLineHeight = copyrightTextHeight + this.lineSpacing;
            for (int index = copyrightLines.size() - 1; index >= 0; index--) {
                char[] line = copyrightLines.get(index);
                float textWidth = this.paint.measureText(line, 0, line.length);
                canvas.drawText(line, 0, line.length, (width - textWidth) / 2.0F, copyrightY, this.paint);
                copyrightY = (int)(copyrightY - copyrightLineHeight);
            }
            int signTextSize = (int)this.context.getResources().getDimension(R.dimen.common_dp_18);
            int signTimeY = (int)(copyrightY - this.context.getResources().getDimension(R.dimen.common_dp_5)) - signTextSize;
            this.paint.setColor(this.context.getResources().getColor(R.color.text_color_c103));
            this.paint.setTextSize(signTextSize);
            Typeface signTypeface = DisplayUtils.loadTypeface("88");
            if (signTypeface != null) {
                this.paint.setTypeface(signTypeface);
            }
            String signTime = book.getSignTime();
            // The pivot is the sign-time baseline at the horizontal centre, so the sign time
            // rotates about its own row.
            Point pivot = new Point(width / 2, signTimeY);
            // Paired with rotate(7) around the same pivot at the end of this block.
            canvas.rotate(-7.0F, pivot.x, pivot.y);

            // Right-aligns the sign time and the author name against signMarginLeft.
            int signTimeX = (int)(width - this.paint.measureText(signTime, 0, signTime.length()) - HeaderPageDrawer.HeaderPageDimens.signMarginLeft);
            canvas.drawText(signTime, 0, signTime.length(), signTimeX, signTimeY, this.paint);
            int authorSignY = (int)(signTimeY - this.context.getResources().getDimension(R.dimen.common_dp_2)) - signTextSize;
            String author = this.authorName;
            int authorX = (int)(width - this.paint.measureText(author, 0, author.length()) - HeaderPageDrawer.HeaderPageDimens.signMarginLeft);
            canvas.drawText(author, 0, author.length(), authorX, authorSignY, this.paint);
            // The bottom signature line starts 10dp plus one row above the author name.
            int signY = (int)(authorSignY - this.context.getResources().getDimension(R.dimen.common_dp_10)) - signTextSize;
            // The signature wraps to the full width less signMarginLeft on both sides.
            List<char[]> signLines = DisplayUtils.splitLines(book.getAuthorSign().trim(), this.paint, width - HeaderPageDrawer.HeaderPageDimens.signMarginLeft * 2.0F);
            float signAscent = this.paint.ascent();
            int signLineGap = (int)this.context.getResources().getDimension(R.dimen.common_dp_4);
            float signLineHeight = this.paint.descent() - signAscent + signLineGap;
            this.paint.setColor(this.context.getResources().getColor(R.color.text_color_c103));
            // Draws the lines from last to first, moving upward, so the block grows upward from
            // above the author name.
            int signIndex = signLines.size() - 1;
            while (signIndex >= 0) {
                char[] line = signLines.get(signIndex);
                float left = width - this.paint.measureText(line, 0, line.length) - HeaderPageDrawer.HeaderPageDimens.signMarginLeft + signLineGap;
                canvas.drawText(line, 0, line.length, left, signY, this.paint);
                signIndex--;
                signY = (int)(signY - signLineHeight);
            }
            this.paint.setColor(color);
            this.paint.setTextSize(this.nameAuthorSize);
            this.paint.setTypeface(Typeface.SANS_SERIF);
            canvas.rotate(7.0F, pivot.x, pivot.y);
        }
    }

    /**
     * Layout for books without a cover: the title in titleColor and the author name with a fixed
     * suffix, both centred and flowing down from a fixed top margin.
     */
    private void drawNoCover(int height, int width, Canvas canvas, IBook book) {
        float margin;
        float y;
        // A tall or square area uses the narrower margin with the larger top offset; a wide one
        // uses the wider margin with the smaller top offset.
        if (width <= height) {
            margin = this.horizontalMargin;
            y = this.topMarginPortrait;
        } else {
            margin = this.horizontalMarginAlt;
            y = this.topMarginLandscape;
        }
        float nameSize = this.bookNameSize;
        this.paint.setTextSize(nameSize);
        float ascent = this.paint.ascent();
        // Wrap width is the full width less the chosen margin on each side.
        List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, width - 2.0F * margin);
        float lineHeight = (this.paint.descent() - ascent) * 1.4F;
        int color = this.paint.getColor();
        // Only the title uses titleColor; the author lines go back to the caller's color.
        this.paint.setColor(this.titleColor);
        int lineIndex = 0;
        for (char[] line : lines) {
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, y - ascent, this.paint);
            if (lineIndex == lines.size() - 1) {
                // y stays a float here, unlike the other layouts, which truncate it to int at
                // every step.
                y += (this.paint.descent() - ascent);
            } else {
                y += lineHeight;
            }
            lineIndex++;
        }
        this.paint.setColor(color);
        float authorY = y + this.copyrightGap;
        float authorSize = this.authorTextSize;
        this.paint.setTextSize(authorSize);
        float authorAscent = this.paint.ascent();
        // This layout appends a different fixed suffix, after two spaces, than the cover layouts
        // use.
        List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + "  著", this.paint, width - 2.0F * margin);
        float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
        for (int index = 0; index < authorLines.size(); index++) {
            char[] line = authorLines.get(index);
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, authorY - authorAscent, this.paint);

            authorY += authorLineHeight;
        }
    }

    /**
     * Wide layout without a signature. The cover sits at the left, vertically centred, and the
     * title, author and rights lines are centred in the column to its right. measureContentBottom
     * supplies the block height used for vertical centring.
     */
    private void drawScaled(int height, int width, Canvas canvas, float scale) {
        float coverHeight = this.context.getResources().getDimension(R.dimen.headerpage_conver_height);
        float coverWidth = this.context.getResources().getDimension(R.dimen.headerpage_conver_width);
        // Cover left edge; it is multiplied by scale together with the cover size.
        float coverLeft = this.marginLeft + paddingLeft;
        float scaledHeight = coverHeight * scale;
        float scaledWidth = coverWidth * scale;

        float scaledLeft = coverLeft * scale;
        // Centres the cover vertically at its scaled size.
        drawCoverBitmap(canvas, (int)scaledLeft, (int)((height - scaledHeight) / 2.0F), (int)scaledWidth, (int)scaledHeight);

        float coverRight = scaledLeft + scaledWidth;
        // Centres the text block vertically using its precomputed height; that height is -1 when
        // the column has no room.
        float y = (height - measureContentBottom(coverRight, width)) / 2.0F;
        float textLeft = coverRight + this.coverGap;
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        // Text column width, from the cover gap to marginBottom, which acts as the right margin.
        float textWidth = width - textLeft - this.marginBottom;
        // Nothing textual is drawn when the column has no positive width.
        if (!(textWidth <= 0.0F)) {
            List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, textWidth);
            float lineHeight = (this.paint.descent() - ascent) * 1.4F;
            int lineIndex = 0;
            for (char[] line : lines) {
                float lineTextWidth = this.paint.measureText(line, 0, line.length);
                // Centres each line inside the column by adding half the unused column width to
                // textLeft.
                canvas.drawText(line, 0, line.length, textLeft + (width - textLeft - this.marginBottom - lineTextWidth) / 2.0F, y - ascent, this.paint);
                if (lineIndex == lines.size() - 1) {
                    y += (this.paint.descent() - ascent);
                } else {
                    y += lineHeight;
                }
                lineIndex++;
            }
            float authorY = y + this.spacing;
            this.paint.setTextSize(this.nameAuthorSize);
            float authorAscent = this.paint.ascent();
            // The author wraps against marginLeftLandscape but is centred against marginBottom, as
            // measureContentBottom also does.
            List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, width - textLeft - this.marginLeftLandscape);
            float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
            for (int index = 0; index < authorLines.size(); index++) {
                char[] line = authorLines.get(index);
                float lineTextWidth = this.paint.measureText(line, 0, line.length);
                float left = textLeft + (width - textLeft - this.marginBottom - lineTextWidth) / 2.0F;
                canvas.drawText(line, 0, line.length, left, authorY - authorAscent, this.paint);

                authorY += authorLineHeight;
            }
            if ((this.book.getReadType() != 0) || (this.book.getBookNetId() > 0L)) {
                // Leaves spacingAfterAuthor below the author lines, the same gap
                // measureContentBottom counts.
                float copyrightY = authorY + this.spacingAfterAuthor;

                ReaderApplication.getApplicationImp().getString(R.string.default_publish_copyright_info, ReaderApplication.getApplicationImp().getString(R.string.app_name));

                this.paint.setTextSize(this.nameAuthorSize);
                float copyrightAscent = this.paint.ascent();
                float copyrightTextHeight = this.paint.descent() - copyrightAscent;
                List<char[]> copyrightLines = DisplayUtils.splitLines("", this.paint, width - textLeft - this.marginBottom);
                float copyrightLineHeight = copyrightTextHeight + this.lineSpacing;
                for (int index = 0; index < copyrightLines.size(); index++) {
                    char[] line = copyrightLines.get(index);
                    float lineTextWidth = this.paint.measureText(line, 0, line.length);
                    float left = textLeft + (width - textLeft - this.marginBottom - lineTextWidth) / 2.0F;
                    canvas.drawText(line, 0, line.length, left, copyrightY + copyrightAscent, this.paint);

                    copyrightY += copyrightLineHeight;
                }
                // The rights line comes one spacing below the running y.
                float rightsY = this.spacing + copyrightY;
                this.paint.setColor(this.infoColor);
                this.paint.setTextSize(this.rightTextSize);
                float rightsAscent = this.paint.ascent();

                String rights = this.rightsInfo;
                float rightsWidth = this.paint.measureText(rights, 0, rights.length());
                // Adding the rights ascent likewise raises its baseline above rightsY.
                canvas.drawText(rights, (width - textLeft - this.marginBottom - rightsWidth) / 2.0F + textLeft, rightsY + rightsAscent, this.paint);
            }
        }
    }

    private float measureContentBottom(float coverRight, int width) {
        float textLeft = coverRight + this.coverGap;
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        float bottom;
        // Same column-width test as drawScaled, so both methods take the same branch.
        if (width - textLeft - this.marginBottom <= 0.0F) {
            bottom = -1.0F;
        } else {
            List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, width - textLeft - this.marginBottom);
            float lineHeight = (this.paint.descent() - ascent) * 1.4F;
            // The total is kept as an int, so each step truncates, just as the drawn y values do
            // in some layouts.
            int height = 0;
            for (int index = 0; index < lines.size(); index++) {
                if (index == lines.size() - 1) {
                    height = (int)(height + (this.paint.descent() - ascent));
                } else {
                    height = (int)(height + lineHeight);
                }
            }
            height = (int)(height + this.spacing);
            this.paint.setTextSize(this.nameAuthorSize);
            float authorAscent = this.paint.ascent();
            List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, width - textLeft - this.marginLeftLandscape);
            float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
            for (int index = 0; index < authorLines.size(); index++) {
                height = (int)(height + authorLineHeight);
            }
            height = (int)(height + this.spacingAfterAuthor);
            ReaderApplication.getApplicationImp().getString(R.string.default_publish_copyright_info, ReaderApplication.getApplicationImp().getString(R.string.app_name));

            this.paint.setTextSize(this.nameAuthorSize);
            float copyrightAscent = this.paint.ascent();
            float copyrightTextHeight = this.paint.descent() - copyrightAscent;
            List<char[]> copyrightLines = DisplayUtils.splitLines("", this.paint, width - textLeft - this.marginBottom);
            float copyrightLineHeight = copyrightTextHeight + this.lineSpacing;
            for (int index = 0; index < copyrightLines.size(); index++) {
                height = (int)(height + copyrightLineHeight);
            }
            height = (int)(height + this.spacing);
            this.paint.setTextSize(this.rightTextSize);
            // A negative ascent, so the result is the height to the rights text's top rather than
            // its baseline.
            bottom = height + this.paint.ascent();
        }
        return bottom;
    }

    /**
     * Tall layout without a signature: a cover centred at the top, then centred title and author
     * lines. For books with a nonzero read type or a positive net id, the rights line is anchored
     * at the bottom.
     */
    private void drawScaledPortrait(int height, int width, Canvas canvas, float scale) {
        float coverHeight = this.context.getResources().getDimension(R.dimen.headerpage_conver_height);
        float coverWidth = this.context.getResources().getDimension(R.dimen.headerpage_conver_width);
        int coverMarginTop = (int)this.context.getResources().getDimension(R.dimen.headerpage_conver_margintop) + paddingTop;
        float scaledHeight = coverHeight * scale;
        float scaledWidth = coverWidth * scale;
        // The top margin, including paddingTop, is multiplied by scale along with the cover.
        int coverTop = (int)(coverMarginTop * scale);
        // Centres the scaled cover horizontally.
        drawCoverBitmap(canvas, (int)((width - scaledWidth) / 2.0F), coverTop, (int)scaledWidth, (int)scaledHeight);
        float nameMargin = this.bookNameMarginLeft;
        this.paint.setTextSize(this.bookNameSize);
        float ascent = this.paint.ascent();
        List<char[]> lines = DisplayUtils.splitLines(this.bookName, this.paint, width - nameMargin * 2.0F);

        // coverTextGap separates the cover's bottom edge from the first title line.
        int y = (int)((int)(coverTop + scaledHeight) + this.coverTextGap);
        float lineHeight = (this.paint.descent() - ascent) * 1.4F;
        int color = this.paint.getColor();
        this.paint.setColor(color);
        int lineIndex = 0;
        for (char[] line : lines) {
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, y - ascent, this.paint);
            if (lineIndex == lines.size() - 1) {
                y = (int)(y + (this.paint.descent() - ascent));
            } else {
                y = (int)(y + lineHeight);
            }
            lineIndex++;
        }
        this.paint.setColor(color);
        // One spacing separates the title block from the author lines.
        int authorY = (int)(y + this.spacing);
        float authorMargin = this.bookNameMarginLeft;
        this.paint.setTextSize(this.nameAuthorSize);
        float authorAscent = this.paint.ascent();
        List<char[]> authorLines = DisplayUtils.splitLines(this.authorName + " / " + "作品", this.paint, width - authorMargin * 2.0F);
        float authorLineHeight = (this.paint.descent() - authorAscent) * 1.4F;
        for (int index = 0; index < authorLines.size(); index++) {
            char[] line = authorLines.get(index);
            float left = (width - this.paint.measureText(line, 0, line.length)) / 2.0F;
            canvas.drawText(line, 0, line.length, left, authorY - authorAscent, this.paint);

            authorY = (int)(authorY + authorLineHeight);
        }
        if ((this.book.getReadType() != 0) || (this.book.getBookNetId() > 0L)) {
            // Measured at the author size still on the paint, before the rights size is set.
            float rightsAscent = this.paint.ascent();
            float rightsTextHeight = this.paint.descent() - rightsAscent;
            // Only the margin is multiplied by scale. For example, height 1800, margin 60, scale 1
            // and text height 30 give 1710.
            int rightsY = (int)(height - (int)this.marginBottom * scale - (int)rightsTextHeight);
            this.paint.setColor(this.infoColor);
            this.paint.setTextSize(this.rightTextSize);
            String rights = this.rightsInfo;
            canvas.drawText(rights, (width - this.paint.measureText(rights, 0, rights.length())) / 2.0F, rightsY, this.paint);
            float copyrightMargin = this.bookNameMarginLeft;
            ReaderApplication.getApplicationImp().getString(R.string.default_publish_copyright_info, ReaderApplication.getApplicationImp().getString(R.string.app_name));

            this.paint.setColor(color);
            this.paint.setTextSize(this.nameAuthorSize);
            float copyrightAscent = this.paint.ascent();
            float copyrightTextHeight = this.paint.descent() - copyrightAscent;
            // Steps one spacing plus one text height above the rights baseline.
            int copyrightY = (int)(rightsY - (this.spacing + copyrightTextHeight));
            List<char[]> copyrightLines = DisplayUtils.splitLines("", this.paint, width - copyrightMargin * 2.0F);
            float copyrightLineHeight = copyrightTextHeight + this.lineSpacing;
            for (int index = copyrightLines.size() - 1; index >= 0; index--) {
                char[] line = copyrightLines.get(index);
                float textWidth = this.paint.measureText(line, 0, line.length);
                canvas.drawText(line, 0, line.length, (width - textWidth) / 2.0F, copyrightY, this.paint);

                copyrightY = (int)(copyrightY - copyrightLineHeight);
            }
        }
    }

    /**
     * Draws the book's head-page bitmap at left, top. A new scaled copy is made first unless the
     * requested height equals the standard cover height dimension. In night mode, a translucent
     * dark rectangle of the same size is laid over it.
     */
    private void drawCoverBitmap(Canvas canvas, int left, int top, int width, int height) {
        Bitmap headPageBitmap = this.book.getHeadPageBitmap();
        // When the height matches, the bitmap is drawn at its own size and width is ignored; any
        // other height creates a new bitmap on every call.
        if ((headPageBitmap != null) && (height != this.context.getResources().getDimension(R.dimen.headerpage_conver_height)))
            headPageBitmap = Bitmap.createScaledBitmap(headPageBitmap, width, height, true);
        // A null or recycled bitmap is skipped silently, leaving the cover area empty.
        if ((headPageBitmap != null) && (!headPageBitmap.isRecycled())) {
            canvas.drawBitmap(headPageBitmap, left, top, this.paint);
            // The mask uses the dimensions of the bitmap actually drawn, so it covers exactly that
            // image.
            if (AppConfig.ThemeConfig.nightMode) {
                Paint maskPaint = new Paint();
                maskPaint.setColor(Color.parseColor("#77000000"));
                canvas.drawRect(left, top, headPageBitmap.getWidth() + left, headPageBitmap.getHeight() + top, maskPaint);
            }
        }
    }

    /**
     * Variant that passes the bitmap and the target height to
     * DisplayUtils.KeyboardUtils.scaleBitmap and draws the result only if it is non-null and not
     * recycled, with the same night-mode mask.
     */
    private void drawCoverBitmapScaled(Canvas canvas, int left, int top, int height) {
        Bitmap headPageBitmap = this.book.getHeadPageBitmap();

        if ((headPageBitmap != null) && (!headPageBitmap.isRecycled())) {
            Bitmap scaledBitmap = DisplayUtils.KeyboardUtils.scaleBitmap(headPageBitmap, height);
            if ((scaledBitmap != null) && (!scaledBitmap.isRecycled())) {
                canvas.drawBitmap(scaledBitmap, left, top, this.paint);
                if (AppConfig.ThemeConfig.nightMode) {
                    Paint maskPaint = new Paint();
                    maskPaint.setColor(Color.parseColor("#77000000"));
                    canvas.drawRect(left, top, scaledBitmap.getWidth() + left, scaledBitmap.getHeight() + top, maskPaint);
                }
            }
        }
    }

    /**
     * Caches the book and its display strings. The author name falls back to a fixed placeholder
     * when it is null or contains only whitespace.
     */
    private void bindBook(IBook book) {
        this.book = book;
        this.tailInfo = book.getBookTailInfo();
        this.bookName = book.getBookShortName();
        if (this.bookName == null) this.bookName = "";
        this.authorName = book.getAuthor();
        // trim catches names made only of spaces, which would otherwise wrap to blank lines.
        if ((this.authorName == null) || (this.authorName.trim().length() == 0))
            this.authorName = "匿名";
    }

    public void setInfoColor(int color) {
        this.infoColor = color;
    }

    /**
     * Static, so this changes the bottom padding for every instance; the same applies to the other
     * padding setters.
     */
    public static void setPaddingBottom(int padding) {
        paddingBottom = padding;
    }

    /**
     * Shared layout measurements. Every constructor reloads them, and draw writes footerHeight.
     */
    public static class HeaderPageDimens {
        public static float coverTop;
        public static float coverWidth;
        /**
         * Written by draw from the renderer's return value; drawPortrait reads it to shift the
         * rights line.
         */
        public static float footerHeight;
        public static float leftMargin;
        public static float contentWidth;
        public static float signDeviation;
        public static float signMarginLeft;
        public static float textLeft;

        /**
         * getDimension values keep fractional pixels; the getDimensionPixelOffset values are
         * truncated.
         */
        public static void loadDimens(Context context) {
            HeaderPageDrawer.HeaderPageDimens.coverWidth = context.getResources().getDimension(R.dimen.headerpage_origin_conver_width);

            HeaderPageDrawer.HeaderPageDimens.leftMargin = context.getResources().getDimension(R.dimen.common_dp_56);

            // Width of the cover column: the cover plus 48dp on each side. For example, a 100px
            // cover with a 48px side gap gives 196.
            HeaderPageDrawer.HeaderPageDimens.contentWidth = context.getResources().getDimension(R.dimen.common_dp_48) * 2.0F + HeaderPageDrawer.HeaderPageDimens.coverWidth;

            // Cover left edge: 48dp inside leftMargin. With leftMargin 56, that is 104, which
            // centres a 100px cover in the column from 56 to 252.
            HeaderPageDrawer.HeaderPageDimens.textLeft = context.getResources().getDimension(R.dimen.common_dp_48) + HeaderPageDrawer.HeaderPageDimens.leftMargin;

            HeaderPageDrawer.HeaderPageDimens.coverTop = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_82);

            // Right-side inset used when right-aligning the signature rows.
            HeaderPageDrawer.HeaderPageDimens.signMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.headerpage_origin_marginleft);

            HeaderPageDrawer.HeaderPageDimens.signDeviation = context.getResources().getDimensionPixelOffset(R.dimen.headerpage_sign_deviation);
        }
    }

    public static void setPaddingTop(int padding) {
        paddingTop = padding;
    }

    public static void setPaddingLeft(int padding) {
        paddingLeft = padding;
    }

    public static void setPaddingRight(int padding) {
        paddingRight = padding;
    }
}
