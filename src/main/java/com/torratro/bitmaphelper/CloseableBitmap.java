/*
 * Keeps an Android Bitmap alive through its own copy of a reference-counted CloseableReference,
 * and caches the bitmap in a volatile field for fast reads. The getters read that field once into
 * a local, so a close that runs at the same time cannot null it between the check and the use, and
 * they report 0 once the object is closed. close detaches both fields under the lock and then
 * drops its copy outside the lock, so only the first close lowers the shared count.
 */
package com.torratro.bitmaphelper;

import android.graphics.Bitmap;

import com.torratro.bitmaphelper.references.CloseableReference;
import com.torratro.bitmaphelper.references.Preconditions;

/**
 * 封装android.graphics.Bitmap的可关闭位图
 * 扩展自CloseableValue
 */
public class CloseableBitmap extends CloseableValue {

    /**
     * 位图的可关闭引用
     * 通过SharedReference进行引用计数
     */
    private CloseableReference<Bitmap> reference;

    /**
     * 直接保存位图，方便访问
     */
    private volatile Bitmap bitmap;

    /**
     * 构造函数，复制一份传入的引用
     */
    public CloseableBitmap(CloseableReference<Bitmap> closeableReference) {

        // copyOrNull gives null for a closed reference, so that case fails here; the caller still
        // owns and must close the reference it passed in.
        reference = Preconditions.checkNotNull(closeableReference.copyOrNull());

        bitmap = reference.get();

    }

    /**
     * 获取缓存位图的宽度
     */
    public int getWidth() {

        Bitmap localBitmap = bitmap;
        return localBitmap == null ? 0 : localBitmap.getWidth();

    }

    /**
     * 获取缓存位图的高度
     */
    public int getHeight() {

        Bitmap localBitmap = bitmap;
        return localBitmap == null ? 0 : localBitmap.getHeight();

    }

    /**
     * 获取缓存位图的字节大小，按getRowBytes() * getHeight()计算
     */
    public int getSizeInBytes() {

        Bitmap localBitmap = bitmap;
        if (localBitmap == null) {
            return 0;
        }

        // For example 100 rows of 400 bytes give 40000; a negative product, as from int overflow,
        // is clamped to 0.
        return Math.max(0, localBitmap.getHeight() * localBitmap.getRowBytes());

    }

    /**
     * 底层方法提供出来Bitmap的访问
     */
    public Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public void close() {
        CloseableReference<Bitmap> toClose;

        synchronized (this) {

            // 检查此对象是否已经释放
            if (reference == null) {
                return;
            }

            toClose = reference;
            reference = null;
            bitmap = null;

        }

        toClose.close();

    }

    @Override
    public boolean isClosed() {

        return reference == null;

    }
}
