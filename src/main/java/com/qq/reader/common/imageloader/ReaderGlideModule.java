/*
 * Configures Glide's caches when Glide applies its options: a memory cache sized by screen density
 * and a 50 MB disk cache built by ImageDiskCacheFactory. registerComponents adds no components.
 */
package com.qq.reader.common.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.cache.disk.ImageDiskCacheFactory;

public class ReaderGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        int maxMemorySize = 5 * 1024 * 1024;
        // A density of 1.5 or less, such as 1.0 or 1.5, gets 500 KB (512,000 bytes) instead of
        // 5,242,880.
        if (ReaderApplication.getApplicationImp().getResources().getDisplayMetrics().density <= 1.5) {
            maxMemorySize = 500 * 1024;
        }


        int diskCacheSize = 50 * 1024 * 1024;

        // Uses the application from ReaderApplication for the disk cache rather than the context
        // argument.
        builder
                .setDiskCache(new ImageDiskCacheFactory(ReaderApplication.getApplicationImp(), diskCacheSize))
                .setMemoryCache(new LruResourceCache(maxMemorySize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
