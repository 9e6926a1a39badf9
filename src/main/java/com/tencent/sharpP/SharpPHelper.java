package com.tencent.sharpP;

import android.graphics.Bitmap;

import com.tencent.adcore.utility.SLog;

/**
 * Reads SharpP image files through SharpPDecoder. Its decoder is a native library (SharpPDec); where
 * it can't be loaded each call answers null, as for a file it can't read.
 */
public class SharpPHelper {
    /** The size of a SharpP image. */
    public static class SharpPInfo {
        public int width;
        public int height;
    }

    public static SharpPInfo decodeSharpPFeature(String path) {
        try {
            SharpPDecoder decoder = new SharpPDecoder();
            if (decoder.parseHeader(path) != 0) {
                return null;
            }
            SharpPInfo info = new SharpPInfo();
            info.width = decoder.getWidth();
            info.height = decoder.getHeight();
            return info;
        } catch (Throwable e) {
            SLog.e("SharpPHelper", "decodeSharpPFeature error.", e);
            return null;
        }
    }

    /** The image at no more than the given width (its height keeps the ratio). */
    public static Bitmap decodeSharpPtoBitmap(String path, int width, int height) {
        try {
            return new SharpPDecoder().decodeSharpP2(path, 0, width);
        } catch (Throwable e) {
            SLog.e("SharpPHelper", "decodeSharpPtoBitmap error.", e);
            return null;
        }
    }
}
