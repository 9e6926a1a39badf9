package com.qq.reader.common.imageloader.core.config;

import com.qq.reader.common.config.AppConfig;

/**
 * Where the image loader keeps its files; the splash ads keep theirs under it too.
 */
public class ImageLoaderConfig {

    public static final String cacheDir = AppConfig.imgCacheDir;
}
