package com.qq.reader.readengine.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes and recycles the engine's bitmaps (book images) through the app's bitmap pool.
 */
public interface BitmapProvider {
    /** Decodes at most options.outWidth x options.outHeight. */
    Bitmap decodeBitmap(InputStream inputStream, BitmapFactory.Options options);

    void clearMemory();

    /** False when the pool refuses the bitmap. */
    boolean recycleBitmap(Bitmap bitmap);
}
