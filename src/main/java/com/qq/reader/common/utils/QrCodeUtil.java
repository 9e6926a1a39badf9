/*
 * Encodes text into a QR bitmap with ZXing, paints the modules black over a given background,
 * optionally stamps a centred logo, and writes the result as a PNG to a file path. Any failure in
 * encoding, drawing or writing is logged and returned as false. The stream is closed whenever it
 * was opened.
 */
package com.qq.reader.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片文件
 */
public class QrCodeUtil {

    private static final String TAG = "QrCodeUtil";

    /**
     * 黑色码点画在 bgColor 底上，logo 不为空时居中盖在码上，存成 PNG
     *
     * @param viewId 要显示这张图的控件
     * @return 文件是否写成
     */
    public static boolean createQrCode(int viewId, String content, int width, int height, Bitmap logo,
                                       String filePath, int bgColor) {
        FileOutputStream out = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The logo hides the central modules, so the higher recovery level H keeps the code
            // readable. Without a logo, M is used.
            hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
            // Leaves a narrow one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            // The matrix is at least width by height, so it can be read by pixel coordinates
            // below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) goes to index y*width+x, e.g. (3, 2) in a
                    // 200-wide image is index 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : bgColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // logo 占码宽的五分之一
                int logoSize = width / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
                new Canvas(bitmap).drawBitmap(scaled, (width - logoSize) / 2f, (height - logoSize) / 2f, null);
            }
            out = new FileOutputStream(filePath);
            // Returns the compress result. PNG is lossless, so the quality value has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // viewId is used only in this log message.
            Logger.e(TAG, "createQrCode " + viewId + " failed: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
