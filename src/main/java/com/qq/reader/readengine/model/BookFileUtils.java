package com.qq.reader.readengine.model;

import com.qq.reader.common.config.AppConfig;

/**
 * Tells a book file's format from its name.
 */
public class BookFileUtils {

    /**
     * 0 for a text book (.txt), 1 for an EPUB (.epub, or .epubm for an online EPUB), -1 otherwise.
     */
    public static int getFormatType(String path) {
        if (path == null) {
            return -1;
        }
        String name = path.toLowerCase();
        if (name.endsWith(".txt")) {
            return 0;
        }
        if (name.endsWith(".epub") || name.endsWith(".epubm")) {
            return 1;
        }
        return -1;
    }

    /**
     * A book opened from the temporary folder, not one kept on the shelf.
     */
    public static boolean isSpecialPath(String path) {
        return path != null && path.startsWith(AppConfig.qTempDir);
    }
}
