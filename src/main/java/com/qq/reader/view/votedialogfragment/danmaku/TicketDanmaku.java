/*
 * Draws a ticket vote danmaku as one cached bitmap: a nine-patch background, an avatar on the
 * left, an optional bold reader name, the message text and an image on the right. onLayout
 * allocates the seven rects, onBind sizes the source rects from bitmaps in the config image pool,
 * and measure computes the width, background band and baseline. renderToBitmap paints everything
 * once, and draw2 then copies the cache to the current position. The pool keys come from
 * VoteDanmaku's avatar url, icon key and color.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.engine.ScrollDanmakuMotion;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.BaseDanmaku;

public class TicketDanmaku extends BaseDanmaku {

    private Rect drawRect = new Rect();
    private Rect bitmapRect = new Rect();
    private int iconSize;
    /**
     * Baseline offset measured from the top of the background band, set in measure.
     */
    private int textBaseline;
    private int leftPadding;
    private int iconGap;
    private int textGap;
    private int rowHeight;
    private int ninePatchHeight;
    private int emptyIconWidth;

    public TicketDanmaku(DanmakuItem item, int speed, int viewportSize, DanmakuContext config) {
        super(item, speed, viewportSize, config);
        // Text size and spacing are converted from dp to pixels once here; measure and
        // renderToBitmap only read them.
        paint.setTextSize(DisplayUtils.dp2px(14.0F));
        leftPadding = DisplayUtils.dp2px(4.0F);
        iconGap = DisplayUtils.dp2px(8.0F);
        textGap = DisplayUtils.dp2px(4.0F);
        rowHeight = DisplayUtils.dp2px(45.0F);
        ninePatchHeight = DisplayUtils.dp2px(30.0F);
        iconSize = DisplayUtils.dp2px(24.0F);
        emptyIconWidth = DisplayUtils.dp2px(52.0F);
    }


    @Override
    public DanmakuMotion createMotion(int speed, int viewportSize) {
        return new ScrollDanmakuMotion(speed, viewportSize);
    }

    @Override
    protected void onBind(DanmakuItem item) {
        // Only VoteDanmaku items carry avatar and image keys; for any other item both source rects
        // are left unchanged.
        if (item instanceof VoteDanmaku) {
            if (config.getImagePool().get(((VoteDanmaku) item).getAvatarUrl()) != null) {
                // Source rects span the whole pooled bitmap, so drawBitmap scales the full image
                // into its destination; an empty rect marks a missing image and stops it from
                // being drawn.
                rects[6].set(0, 0, config.getImagePool().get(((VoteDanmaku) item).getAvatarUrl()).getWidth()
                        , config.getImagePool().get(((VoteDanmaku) item).getAvatarUrl()).getHeight());
            } else {
                rects[6].setEmpty();
            }
            if (config.getImagePool().get(item.getColor()) != null) {
                rects[5].set(0, 0, config.getImagePool().get(item.getColor()).getWidth()
                        , config.getImagePool().get(item.getColor()).getHeight());
            } else {
                rects[5].setEmpty();
            }
        }
    }

    @Override
    public void draw2(Canvas canvas, int top, int left, int right) {
        float l;
        float t;
        float r;
        float b;
        renderToBitmap();
        if (canvas != null) {
            l = position[0];
            t = top;
            r = position[0] + bounds.width();
            b = top + bounds.height();
            drawRect.set((int) l, (int) t, (int) r, (int) b);
            canvas.drawBitmap(bitmap, bitmapRect, drawRect, paint);
        }
    }

    private void renderToBitmap() {
        // The flag is set before the bitmap check, so a call made while bitmap is null uses up the
        // single paint.
        if (cacheReady.getAndSet(true) || bitmap == null) {
            return;
        }
        int y = 0;
        Canvas cacheCanvas = new Canvas(bitmap);
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The background bitmap is used as a nine-patch with its own chunk and stretched over
        // rects[3], the centered background band.
        if (getItem() instanceof VoteDanmaku && config.getImagePool().get(((VoteDanmaku) getItem()).getIconKey()) != null) {
            NinePatch ninePatch = new NinePatch(
                    config.getImagePool().get(((VoteDanmaku) getItem()).getIconKey()),
                    config.getImagePool().get(((VoteDanmaku) getItem()).getIconKey()).getNinePatchChunk(), null);
            ninePatch.draw(cacheCanvas, rects[3]);
        }
        // y adds up every vertical translate so the last block can undo it: with a 45 row and a 24
        // avatar the first shift is 10, the next brings the origin to the band top at 7 with -3,
        // and y ends at 7.
        y += (rowHeight - rects[0].height()) / 2;
        cacheCanvas.translate(leftPadding, (rowHeight - rects[0].height()) / 2);
        if (getItem() instanceof VoteDanmaku && config.getImagePool().get(((VoteDanmaku) getItem()).getAvatarUrl()) != null && !rects[6].isEmpty()) {
            cacheCanvas.drawBitmap(config.getImagePool().get(((VoteDanmaku) getItem()).getAvatarUrl()), rects[6], rects[0], paint);
        }
        y += (rects[3].top - (rowHeight - rects[0].height()) / 2);
        // Moves right past the avatar and gap, and down so the origin sits at the band top that
        // textBaseline is measured from.
        cacheCanvas.translate(rects[0].width() + iconGap, rects[3].top - (rowHeight - rects[0].height()) / 2);
        paint.setColor(Color.WHITE);
        if (getItem() instanceof VoteDanmaku) {
            String readerName = ((VoteDanmaku) getItem()).getReaderName();
            if (!TextUtils.isEmpty(readerName)) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                cacheCanvas.drawText(readerName, 0, textBaseline, paint);
                // Shifts past the name so the message starts after it.
                cacheCanvas.translate(rects[4].width() + textGap, 0);
            }
        }
        // Drops the bold face so the message is drawn in the face it was measured with.
        paint.setTypeface(null);
        cacheCanvas.drawText(getItem().getText(), 0, textBaseline, paint);

        if (getItem() instanceof VoteDanmaku && config.getImagePool().get(((VoteDanmaku) getItem()).getColor()) != null && !rects[5].isEmpty() && !rects[1].isEmpty()) {
            // Moves right past the message and back up by y to the row top, so the right image
            // fills rects[1] from the top of the row.
            cacheCanvas.translate(rects[2].width(), -y);
            cacheCanvas.drawBitmap(config.getImagePool().get(((VoteDanmaku) getItem()).getColor()), rects[5], rects[1], paint);
        }
    }

    @Override
    public void measure() {
        // The layout is computed only while bounds is still empty.
        if (bounds.isEmpty()) {
            int extraOffset = 0;
            if (item instanceof VoteDanmaku) {
                String readerName = ((VoteDanmaku) item).getReaderName();
                if (!TextUtils.isEmpty(readerName)) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                    float nameWidth = paint.measureText(readerName);
                    rects[4].set(0, 0, (int) nameWidth, metricsInt.bottom - metricsInt.top);
                    extraOffset = 1;
                }
            }
            paint.setTypeface(null);
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            float textWidth = paint.measureText(item.getText());
            rects[2].set(0, 0, (int) textWidth, metricsInt.bottom - metricsInt.top);
            // Width adds the avatar, message, padding and gap, then either the icon space plus the
            // right image width when a right image exists or a fixed 52 dp placeholder, then the
            // name and its gap when a name is shown; in dp, 24 + 100 + 4 + 8 + 24 + 80 gives 240
            // before any name.
            int w = rects[0].width() + rects[2].width() + leftPadding + iconGap;
            if (!rects[5].isEmpty()) {
                w += iconSize + rects[1].width();
            } else {
                w += emptyIconWidth;
            }

            if (extraOffset == 1) {
                w += rects[4].width() + textGap;
            }
            bounds.set(0, 0, w, rowHeight);
            // The background band is 30 dp tall and centered in the 45 dp row, so its top is at
            // (45 - 30) / 2.
            rects[3].set(0, (rowHeight - ninePatchHeight) / 2, w, (rowHeight - ninePatchHeight) / 2 + ninePatchHeight);

            // Centers the text box within the band height and subtracts the font bottom to reach
            // the baseline; the metrics of the regular face are used for both the name and the
            // message.
            textBaseline = (rects[3].height() - rects[2].height()) / 2 + rects[2].height() - metricsInt.bottom;

            // A bitmap of the same size is reused; otherwise a new one is allocated.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            } else {
                if (bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
                    bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
                }
            }
            bitmapRect.set(0, 0, (int) bounds.width(), (int) bounds.height());
        }
    }

    @Override
    protected void onLayout(DanmakuItem item) {
        // 0头像区域 1右侧图片区域 2正文 3背景 4昵称 5右侧图片源 6头像源
        rects = new Rect[7];
        rects[0] = new Rect();
        rects[1] = new Rect();
        rects[2] = new Rect();
        rects[3] = new Rect();
        rects[5] = new Rect();
        rects[6] = new Rect();
        rects[4] = new Rect();

        // These destination sizes are fixed here: measure adds the rects[1] width, and
        // renderToBitmap draws the avatar into rects[0] and the right image into rects[1].
        rects[1].set(0, 0, DisplayUtils.dp2px(80.0F), DisplayUtils.dp2px(45.0F));

        rects[0].set(0, 0, DisplayUtils.dp2px(24.0F), DisplayUtils.dp2px(24.0F));
    }

    @Override
    public String toString() {
        return getItem() == null ? "null" : getItem().getText();
    }
}
