package com.qq.reader.common.imageloader.cache.disk;

import com.qq.reader.common.config.AppConfig;

import java.io.File;

/**
 * Files the app makes for a kind of use (3: share pictures) in the image cache folder, one folder
 * a kind.
 */
public class DiskCacheUtils {

    /** the file of key in the kind's folder, with suffix (may be null) after its name */
    public static File getCacheFile(int kind, String key, String suffix) {
        File dir = new File(AppConfig.imgCacheDir, "kind" + kind);
        dir.mkdirs();
        return new File(dir, key + (suffix == null ? "" : suffix));
    }
}
