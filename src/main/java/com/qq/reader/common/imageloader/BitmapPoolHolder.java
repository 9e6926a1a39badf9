/*
 * Holds one process-wide Glide BitmapPool and lets callers size it up front or trim it.
 */
package com.qq.reader.common.imageloader;

import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

/**
 * 图片回收池的强引用。
 */
public class BitmapPoolHolder {

    private static BitmapPoolHolder sInstance;

    private BitmapPool pool;

    private BitmapPoolHolder(int maxSize) {
        // LruBitmapPool is used from API 11 on; older versions get BitmapPoolAdapter, which keeps
        // no bitmaps.
        if(Build.VERSION.SDK_INT>=11){
            pool = new LruBitmapPool(maxSize);
        }else {
            pool = new BitmapPoolAdapter();
        }
    }

    private static BitmapPoolHolder getInstance() {
        if (sInstance == null) {
            // Default cap when initPool was never called: 6*1024*1024 = 6,291,456 bytes.
            sInstance = new BitmapPoolHolder(6*1024*1024);
        }
        return sInstance;
    }

    /**
     * Replaces any existing holder and drops its pool. Call it before trimPool so the trim acts on
     * this size.
     */
    public static void initPool(int maxSize){
        sInstance = new BitmapPoolHolder(maxSize);
    }

    public static void trimPool(int trimMemorySize){
        // The level goes straight to the pool's trimMemory.
        getInstance().pool.trimMemory(trimMemorySize);
    }

}
