/*
 * Draws a framed popup for a hot note attached to a line, on pages of type 110. onPageBound stores
 * the bound PaintedLine and whether it is the first item of its PageList. layoutNote then sizes
 * and pads a HotNoteTextView over that line and computes the top and bottom edges that drawOverlay
 * later uses. drawOverlay draws a rounded frame, an icon and, for notes other than the first, an
 * arrow notch. Message 1000513 re-inflates the content and lays the note out again, and tapping
 * the note sends message 1241 to the layer's handler.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.device.DeviceCompat;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.line.PaintedLine;
import com.qq.reader.readengine.kernel.paged.PageList;
import com.qq.reader.readengine.layout.TextMetrics;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.theme.color.ReaderColors;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.HotNoteTextView;

public class HotNoteLayer extends PageLayer {
    /**
     * Pixel size of common_dp_12, read once at class load and added to the popup's own height in
     * layoutNote.
     */
    public static final int PADDING = (int) ReaderApplication
            .getApplicationImp().getResources()
            .getDimension(R.dimen.common_dp_12);
    /**
     * Extra pixel that widens each corner's clip and lengthens the straight edges by half of it,
     * so arcs and lines overlap instead of leaving gaps.
     */
    private static final Float STROKE_OFFSET = 1F;
    /**
     * Shrink factor used by scaleTextSize: note text starts at 90% of the line's size before
     * clamping.
     */
    private static final Float CORNER_RATIO = 0.1F;
    /**
     * Frame edges in page coordinates; layoutNote sets them and drawing reads them.
     */
    private float top;
    private float bottom;
    private int textSize;
    private PaintedLine noteItem;
    private float contentHeight;
    private ViewGroup contentView;
    private TextPaint textPaint;
    /**
     * Corner radius and inset of the frame; it starts at 8, but the constructor replaces it with
     * common_dp_4 in pixels.
     */
    private Float margin = 8F;
    private HotNoteTextView noteTextView;
    private Context context;
    /**
     * True when the bound holder is the first item of its PageList; such notes get a closed top
     * edge and no arrow.
     */
    private boolean isSingleNote = false;
    /**
     * Frame color from setTextColor; -1 means none received, and drawNoteDecor then falls back to
     * the theme color.
     */
    private int textColor = -1;

    /**
     * The inflated content fills a RelativeLayout that serves as pageView, and the layer starts
     * hidden.
     */
    public HotNoteLayer(Context context) {
        this.context = context;
        pageView = new RelativeLayout(this.context);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.readerpage_hotnote_layer, null);
        noteTextView = (HotNoteTextView) contentView
                .findViewById(R.id.hot_note_textview);
        ((ViewGroup) pageView).removeAllViews();
        ((ViewGroup) pageView).addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setVisibility(View.GONE);
        margin = this.context.getResources().getDimension(R.dimen.common_dp_4);
    }

    /**
     * Message 1000513 rebuilds the view and is consumed here; every other message goes to the base
     * class.
     */
    @Override
    public boolean handleLayerMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 1000513:
                refreshView();
                result = true;
                break;
            default:
                result = super.handleLayerMessage(msg);
                break;
        }
        return result;
    }

    /**
     * Builds fresh content from the activity's context and swaps it in. The noteTextView reference
     * is replaced, so later layout, coloring and drawing use the new view; with no bound note it
     * only swaps the views.
     */
    public void refreshView() {
        if (pageView != null) {
            contentView = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.readerpage_hotnote_layer, null);
            ((ViewGroup) pageView).removeAllViews();
            ((ViewGroup) pageView).addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            noteTextView = (HotNoteTextView) contentView
                    .findViewById(R.id.hot_note_textview);
            if (noteItem != null) {
                layoutNote();
            }
        }
    }

    /**
     * Needs noteItem to be set. Example: noteLineTop 100, a note line-spacing height of 10 and a
     * popup extra height of 30 give contentHeight 40, so top is 100 - 10 + 10 = 100; with
     * lineSpace 80, bottom is 100 + 80 - 10 = 170.
     */
    private void layoutNote() {
        textPaint = noteItem.getPaint();
        float noteLineTop = noteItem.getParaSpace()
                + BasePageDrawer.getMarginTop2();
        ParseState pausedState = noteItem.getLayoutContext();
        // The size comes from the line's paint through scaleTextSize and is then applied in raw
        // pixels.
        textSize = (int) scaleTextSize(noteItem.getPaint().getTextSize());
        noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        noteTextView.setTxtBuf(pausedState);
        noteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is fetched at click time; if none is attached the tap sends nothing
                // and logs no event_Z576, but StatProxy still records the click.
                Handler handle = getHandler2();
                if (handle != null) {
                    Message msg = handle.obtainMessage();
                    msg.what = 1241;
                    msg.arg1 = noteItem.getPageInfo().getEndCid();
                    msg.arg2 = noteItem.getPageInfo().getParagraphOffset();
                    handle.sendMessage(msg);
                    RDM.stat("event_Z576", null, context);
                }
                StatProxy.onClick(v);
            }
        });
        // 笔记浮层高度
        float noteTextViewHeight = TextMetrics.titleLineHeight(noteTextView
                .getPaint()) - (noteTextView.getPaint().descent() - noteTextView.getPaint().ascent()) + PADDING;
        // 笔记的高度
        float noteTextHeight = TextMetrics.lineHeight(textPaint) - (textPaint.descent() - textPaint.ascent());
        // 浮层的整个内容高度
        contentHeight = noteTextViewHeight + noteTextHeight;
        top = noteLineTop - noteTextHeight + contentHeight / 4;
        bottom = noteLineTop + noteItem.getLineSpace() - contentHeight / 4;
        // The top padding moves the whole content down to the frame's top edge.
        pageView.setPadding(BasePageDrawer.getMarginLeft2(), (int) top,
                BasePageDrawer.getMarginRight(), 0);
        // 笔记原文与文本框的偏移量，用于居中文本框
        int margin = (int) ((bottom - top - (noteItem.getLineSpace() - noteTextViewHeight)) / 2);
        // The local margin just above shadows the field, so the frame's corner radius is left
        // alone; in the example it is (170 - 100 - (80 - 30)) / 2 = 10, which becomes the note
        // view's top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noteTextView
                .getLayoutParams();
        // Side margins come from toScaledDimen of the scaled text size, so larger text moves the
        // note further in from both edges.
        int leftMargin = (int) toScaledDimen(textSize);
        params.setMargins(leftMargin, margin, leftMargin, 0);
        noteTextView.setLayoutParams(params);
        pageView.requestLayout();
    }

    @Override
    protected boolean acceptsPage(int pageType) {
        return pageType == 110;
    }

    @Override
    protected void onPageBound(TextPage item, LineHolder holder) {
        if (pageView != null) {
            // Only a PageList updates isSingleNote; for any other page the value from the previous
            // bind stays.
            if (item != null && item instanceof PageList) {
                PageList pageList = (PageList) item;
                if (pageList.getPageItem(0) == holder)
                    isSingleNote = true;
                else
                    isSingleNote = false;
            }
            PageLine line = holder.getLine();
            float noteLineTop = line.getParaSpace()
                    + BasePageDrawer.getMarginTop2();
            // A line that is not a PaintedLine keeps the previously bound note and its layout.
            if (line instanceof PaintedLine) {
                noteItem = (PaintedLine) line;
                layoutNote();
            }
        }
    }

    @Override
    public boolean draw(Canvas canvas, PageLine line, IBook book) {
        if (noteTextView != null) {
            noteTextView.setTextColor(ReaderColors.textColor);
        }
        return super.draw(canvas, line, book);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        if (noteItem != null) {
            drawNoteDecor(canvas);
        }
    }

    private void drawNoteDecor(Canvas canvas) {
        Paint paint = new Paint();
        if (textColor != -1) {
            paint.setColor(textColor);
        } else {
            paint.setColor(AppConfig.ReaderSetting.themeColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        // Ratio of the current note text size to the default hot-note font size, for example 30px
        // against 24px gives 1.25; the icon is rescaled using its height times this ratio.
        float rate = noteTextView.getTextSize() / context.getResources().getDimension(R.dimen.hotnote_default_font_size);
        float arrowWidth = context.getResources().getDimension(R.dimen.hotnote_arrow_width);
        float arrowHeight = context.getResources().getDimension(R.dimen.hotnote_arrow_height);
        float iconLeft = BasePageDrawer.getMarginLeft2()
                + toScaledDimen(noteTextView.getTextSize());
        Bitmap icon;
        if (AppConfig.ThemeConfig.nightMode) {
            icon = DisplayUtils.getBitmap(context, R.drawable.hot_note_icon_night);
        } else {
            icon = DisplayUtils.getBitmap(context, R.drawable.hot_note_icon);
        }
        icon = DisplayUtils.KeyboardUtils.scaleBitmap(icon, (int) (icon.getHeight() * rate));
        // The icon's bottom sits one text size below a point a quarter of contentHeight under the
        // frame top; devices flagged by DeviceCompat.needsIconOffset get it 4px lower.
        if (DeviceCompat.needsIconOffset()) {
            canvas.drawBitmap(icon, iconLeft, top + contentHeight / 4
                    + noteTextView.getTextSize() - icon.getHeight() + 4, paint);
        } else {
            canvas.drawBitmap(icon, iconLeft, top + contentHeight / 4
                    + noteTextView.getTextSize() - icon.getHeight(), paint);
        }
        // Arrow x is the second-to-last value of the line's colorHigh array plus the character
        // spacing, so that array needs at least two entries.
        float left = noteItem.getColorHigh()[noteItem.getColorHigh().length - 2]
                + AppConfig.ReaderSetting.getCharSpacing(context);
        if (pageView != null) {
            // Clamped so the arrow ends inside the right margin with a margin-sized gap; for
            // example width 1080, right margin 40, arrow 20 and margin 10 cap left at 1010.
            if (left > pageView.getWidth() - BasePageDrawer.getMarginRight() - arrowWidth
                    - margin) {
                left = pageView.getWidth() - BasePageDrawer.getMarginRight() - arrowWidth
                        - margin;
            }
            drawFrame(BasePageDrawer.getMarginLeft2(),
                    top,
                    pageView.getWidth() - BasePageDrawer.getMarginRight(),
                    bottom, canvas, paint, left, (int) arrowWidth);
            // Signals the line after its frame is drawn and before the arrow is drawn.
            noteItem.onDrawn();
            // Notes other than the first get an arrow rising arrowHeight above the top edge, with
            // its base over the gap that drawFrame leaves there.
            if (!isSingleNote) {
                paint.setStrokeWidth(1.1F);
                canvas.drawLine(left + 1, top, left + arrowWidth / 2, top - arrowHeight, paint);
                canvas.drawLine(left + arrowWidth / 2, top - arrowHeight, left + arrowWidth
                        - 1, top, paint);
            }
        }
    }

    /**
     * Builds a rounded rectangle from four quarter circles and four edges. When the note is not
     * the first, the top edge is split so that it skips hotX + 1 to hotX + hotW - 2, where the
     * arrow sits.
     */
    private void drawFrame(float left, float top, float right, float bottom,
                           Canvas canvas, Paint paint, float hotX, int hotW) {
        drawCorner(1, left + margin, top + margin, margin, canvas, paint);
        if (isSingleNote) {
            canvas.drawLine(left + margin - STROKE_OFFSET / 2, top, right
                    - margin + STROKE_OFFSET / 2, top, paint);
        } else {
            canvas.drawLine(left + margin - STROKE_OFFSET / 2, top, hotX + 1, top,
                    paint);
            canvas.drawLine(hotX + hotW - 2, top, right - margin + STROKE_OFFSET / 2,
                    top, paint);
        }
        drawCorner(2, right - margin, top + margin, margin, canvas, paint);
        canvas.drawLine(left, top + margin - STROKE_OFFSET / 2, left, bottom
                - margin + STROKE_OFFSET / 2, paint);
        drawCorner(3, left + margin, bottom - margin, margin, canvas, paint);
        canvas.drawLine(right, top + margin - STROKE_OFFSET / 2, right, bottom
                - margin + STROKE_OFFSET / 2, paint);
        drawCorner(4, right - margin, bottom - margin, margin, canvas, paint);
        canvas.drawLine(left + margin - STROKE_OFFSET / 2, bottom, right - margin
                + STROKE_OFFSET / 2, bottom, paint);
    }

    // Draws one quarter of a circle: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right
    private void drawCorner(int mode, float centerX, float centerY, float r,
                            Canvas canvas, Paint paint) {
        // Each rect covers one quadrant of the circle, widened outward by STROKE_OFFSET so the
        // stroke is not cut; any other mode leaves the rect empty, so nothing shows.
        RectF rect = new RectF();
        switch (mode) {
            case 1:
                rect.set(centerX - r - STROKE_OFFSET, centerY - r - STROKE_OFFSET, centerX,
                        centerY);
                break;
            case 2:
                rect.set(centerX, centerY - r - STROKE_OFFSET, centerX + r + STROKE_OFFSET,
                        centerY);
                break;
            case 3:
                rect.set(centerX - r - STROKE_OFFSET, centerY, centerX, centerY + r
                        + STROKE_OFFSET);
                break;
            case 4:
                rect.set(centerX, centerY, centerX + r + STROKE_OFFSET, centerY + r
                        + STROKE_OFFSET);
                break;
            default:
                break;
        }
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawCircle(centerX, centerY, r, paint);
        canvas.restore();
    }

    /**
     * Truncates 90% of the size to an int and clamps it to 20..36; for example 50 gives about 45
     * and is capped at 36, and 20 gives about 18 and is raised to 20.
     */
    public static float scaleTextSize(float textSize) {
        float size = (int) (textSize * (1 - CORNER_RATIO));
        if (size > 36) {
            size = 36;
        } else if (size < 20) {
            size = 20;
        }
        return size;
    }

    /**
     * Scales a size in proportion to text_size_class_2, mapping that size to common_dp_12 in
     * pixels: a size equal to text_size_class_2 returns exactly the 12dp value, and twice that
     * size returns double.
     */
    public static float toScaledDimen(float dimen) {
        return (dimen / ReaderApplication.getApplicationImp().getResources()
                .getDimension(R.dimen.text_size_class_2))
                * ReaderApplication
                .getApplicationImp()
                .getResources()
                .getDimension(R.dimen.common_dp_12);
    }

    /**
     * Keeps its own copy of the color for the frame, besides passing it to the base class.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

}
