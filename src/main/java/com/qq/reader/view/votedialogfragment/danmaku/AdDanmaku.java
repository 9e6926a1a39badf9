/*
 * Renders an advertising danmaku by inflating a layout view, measuring it once to size a bitmap,
 * painting the view into that bitmap a single time, and then copying the bitmap to the canvas at
 * the current horizontal position on each draw. The constructor inflates and measures right away,
 * so bounds and bitmap exist before the first draw. Movement is handed to DelayedScrollMotion,
 * which holds the item at the viewport edge before it moves on.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuMotion;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.BaseDanmaku;

public class AdDanmaku extends BaseDanmaku {
    /**
     * Destination rect reused on every draw2 call instead of allocating one per frame.
     */
    private Rect drawRect = new Rect();
    /**
     * Source rect covering the whole cached bitmap, set in measure to match bounds.
     */
    private Rect bitmapRect = new Rect();
    private View view;
    private TextView textView;

    public AdDanmaku(DanmakuItem item, int speed, int viewportSize, DanmakuContext config) {
        super(item, speed, viewportSize, config);
        view = View.inflate(config.getContext(), R.layout.danmaku_adv_item_layout, null);
        textView = view.findViewById(R.id.content);
        measure();
    }

    @Override
    protected void onBind(DanmakuItem item) {
    }

    @Override
    public void measure() {
        // Measuring runs only while bounds is empty, so later calls keep the first size and text
        // even if the item text changes.
        if (bounds.isEmpty()) {
            textView.setText(item.getText());
            Resources resources = config.getContext().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // UNSPECIFIED lets the layout take its natural size; the screen dimensions only fill
            // the spec's size field.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            textView.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            bounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // A bitmap whose size already matches the bounds is reused; any other size, or none,
            // gets a new ARGB_8888 bitmap.
            if (bitmap == null || bitmap.getHeight() != bounds.height() || bitmap.getWidth() != bounds.width()) {
                bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            }
            bitmapRect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    @Override
    protected void onLayout(DanmakuItem item) {
    }

    @Override
    public void draw2(Canvas canvas, int top, int left, int right) {
        float l, t, r, b;
        // Paints the cache at most once, before the first copy to the canvas.
        renderToBitmap();
        if (bitmap != null && canvas != null) {
            l = position[0];
            t = top;
            r = position[0] + bitmapRect.width();
            b = top + bitmapRect.height();
            drawRect.set((int)l, (int)t, (int)r, (int)b);
            canvas.drawBitmap(bitmap, bitmapRect, drawRect, paint);
        }
    }

    private void renderToBitmap() {
        // getAndSet flips cacheReady on the first call, so the view is drawn into the bitmap only
        // once and later calls return at once; a null bitmap returns before the flag is touched.
        if (bitmap == null || cacheReady.getAndSet(true)) return;
        Canvas cacheCanvas = new Canvas(bitmap);
        // CLEAR wipes old pixels so a reused bitmap does not show through the transparent parts of
        // the view.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        view.draw(cacheCanvas);
    }

    @Override
    public DanmakuMotion createMotion(int speed, int viewportSize) {
        return new DelayedScrollMotion(speed, viewportSize);
    }

    @Override
    public String toString() {
        return "广告";
    }
}
