/*
 * Returns the absolute path of the primary external storage directory reported by Environment.
 */
package com.qq.reader.common.utils;

import android.os.Environment;

/**
 * 存储位置
 */
public class StorageUtils {

    /**
     * 外部存储的根目录
     */
    public static String getStorageRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
