package com.qq.reader.common.drm;

/**
 * Where an encrypted book keeps its DRM data and its DRM key beside the book file.
 */
public class DrmFileUtils {

    public static String getDrmFilePath(String bookPath) {
        return bookPath + ".drm";
    }

    public static String getDrmKeyFilePath(String bookPath) {
        return bookPath + ".key";
    }
}
