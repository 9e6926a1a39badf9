/*
 * File helpers layered on the reading engine's FileUtils: recursive deletion, copying through
 * DisplayUtils, directory creation and pre-write preparation through ensureDirectory, a scheme
 * check for addresses, and turning a content or file Uri into a local path through the MediaStore
 * data column. All methods are static and share only the log tag.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.qq.reader.common.monitor.debug.Logger;

import java.io.File;

/**
 * 文件工具；建目录、建文件沿用阅读引擎里的同名工具
 */
public class FileUtils extends com.qq.reader.readengine.layout2.FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 删除目录下的所有内容
     *
     * @param deleteSelf 连目录本身也删除
     */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles gives null when dir is not a directory or cannot be read; then only the
        // deleteSelf step runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subdirectories are always removed along with their contents; failed deletes
                    // of children are not reported.
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /**
     * @param deleteSelf 是目录时，连目录本身也删除
     */
    public static boolean deleteFile(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            deleteDirectory(file, deleteSelf);
            // With deleteSelf false this is true even if some children remained; with true,
            // success means the directory is gone.
            return !deleteSelf || !file.exists();
        }
        return file.delete();
    }

    public static boolean copyFile(String from, String to) {
        return DisplayUtils.copyFile(new File(from), new File(to));
    }

    public static boolean mkdirs(File dir) {
        return ensureDirectory(dir);
    }

    /**
     * 写入前准备：建好上级目录，删掉旧文件
     */
    public static boolean prepareFile(File file) {
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        // Returns true even when the old file could not be deleted.
        if (file.exists()) {
            file.delete();
        }
        return true;
    }

    /**
     * 只接受 http、https 和 file 地址
     */
    public static boolean isIllegalUrl(String url) {
        if (url == null) {
            return true;
        }
        String lower = url.trim().toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://"));
    }

    /**
     * content:// 或 file:// 地址对应的本地路径，找不到时为 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Any non-file scheme reads the DATA column of the first row; a null cursor, no row or
            // an exception gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.w(TAG, "getPathFromUri " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
