package com.qq.reader.cservice.onlineread;

import android.content.Context;

import java.io.File;

/**
 * Readies an online book's chapter file to be read whole (by the search): the chapter downloads
 * keep plain text, so the file is read where it lies, or not at all when it is not on the device.
 */
public class OnlineChapterFiles {
    /** The path to read the chapter from; null when the chapter is not downloaded. */
    public static String prepareFile(Context context, String path, long bookNetId, int chapterId) {
        return path != null && new File(path).isFile() ? path : null;
    }

    /** Nothing was copied for reading, so nothing is left to remove. */
    public static void releaseFile(String path) {
    }
}
