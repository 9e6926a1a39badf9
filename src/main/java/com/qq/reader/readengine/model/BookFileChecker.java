package com.qq.reader.readengine.model;

/**
 * Book files the shelf leaves out of its lists: those opened from the temporary folder.
 */
public class BookFileChecker {
    public static boolean isExcluded(String path) {
        return BookFileUtils.isSpecialPath(path);
    }
}
