/*
 * Fills a capture view with data and measures it, either to a fixed size or to screen width with
 * free height. It then lays the view out, draws it onto a white bitmap and writes that bitmap as
 * JPEG to the given path. Both public methods share drawToFile, which returns false on a
 * zero-sized view or any error.
 */
package com.qq.reader.common.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.qq.reader.common.capture.view.CaptureBaseView;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 把截图视图填好数据、排好版，画成 JPEG 文件；文件不超过 maxKB
 */
public class CaptureRenderer {

    private static final String TAG = "CaptureRenderer";

    /** 按给定的宽高排版 */
    public static boolean renderToFile(CaptureBaseView view, CaptureBaseView.CaptureData data, int width, int height,
                                       int maxKB, String path) {
        // Data is bound before measuring because the measured size depends on the bound text and
        // images.
        view.bindData(data);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return drawToFile(view, maxKB, path);
    }

    /** 宽度占满屏幕，高度按内容 */
    public static boolean renderSaveImage(CaptureBaseView view, CaptureBaseView.CaptureData data, int maxKB, String path) {
        view.bindData(data);
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return drawToFile(view, maxKB, path);
    }

    private static boolean drawToFile(View view, int maxKB, String path) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        // The view is not on screen, so it must be laid out here before draw, or its children have
        // no positions.
        view.layout(0, 0, width, height);
        Bitmap bitmap = null;
        FileOutputStream out = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG has no alpha, so the background is filled white first.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            // 质量从 100 起每次降 10，直到不超过 maxKB
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            // Example: with maxKB 100 the limit is 102400 bytes, so a 150 KB result at quality 100
            // is retried at 90, then 80 and so on. Quality never goes below 10, and the last
            // result is written even if it is still over the limit.
            while (bytes.size() > maxKB * 1024 && quality > 10) {
                quality -= 10;
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bytes.writeTo(out);
            return true;
        } catch (Throwable e) {
            Logger.e(TAG, "render failed: " + e);
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
