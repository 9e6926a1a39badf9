package com.qq.reader.common.imageloader.cache.disk;

import java.io.File;

/**
 * The image cache's settings as the share cards name them: the files kept by kind are
 * DiskCacheUtils'.
 */
public class ImageLoaderConfig {

    public static File getCacheFile(int kind, String key, String suffix) {
        return DiskCacheUtils.getCacheFile(kind, key, suffix);
    }
}
