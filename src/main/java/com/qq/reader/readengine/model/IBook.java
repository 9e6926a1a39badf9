package com.qq.reader.readengine.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qq.reader.module.bookchapter.online.BookChapterInfo;

/**
 * A book as the reader sees it: local (net id 0) or online, read from a file or chapter by
 * chapter.
 */
public interface IBook {

    /** Read types: 0 a local file, 1 online chapters, 2 a downloaded online book. */
    int READ_TYPE_LOCAL = 0;
    int READ_TYPE_ONLINE = 1;

    /**
     * Online chapter reading is read type 1.
     */
    static boolean isOnlineChapterRead(int readType) {
        return readType == READ_TYPE_ONLINE;
    }

    long getBookNetId();

    int getReadType();

    boolean isFinish();

    String getBookName();

    String getAuthor();

    String getBookPath();

    BookChapterInfo getBookTailInfo();

    String getAuthorSign();

    String getSignTime();

    String getAuthorId();

    Drawable getAuthorIconDrawable();

    Bitmap getHeadPageBitmap();

    int getBookForm();

    int getBookSex();

    String getBookShortName();

    MulitFile getMulitFile();

    int getFileCount();
}
