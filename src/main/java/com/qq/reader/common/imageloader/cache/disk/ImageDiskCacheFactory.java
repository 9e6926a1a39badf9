package com.qq.reader.common.imageloader.cache.disk;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.qq.reader.common.config.AppConfig;

/**
 * Glide's disk cache for the app's images, kept in AppConfig.imgCacheDir.
 */
public class ImageDiskCacheFactory extends DiskLruCacheFactory {

    public ImageDiskCacheFactory(Context context, int diskCacheSize) {
        super(AppConfig.imgCacheDir, diskCacheSize);
    }
}
