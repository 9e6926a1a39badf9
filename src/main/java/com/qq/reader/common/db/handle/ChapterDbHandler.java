package com.qq.reader.common.db.handle;

import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.model.CommentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The chapter details the reader shows around a chapter's end (reward, recommended book, card)
 * and each chapter's hot comment, kept by book id and chapter index while the app runs.
 */
public class ChapterDbHandler {
    private static ChapterDbHandler instance;
    private final Map<String, OnlineChapter> chapters = new HashMap<String, OnlineChapter>();
    private final Map<String, CommentInfo> bestComments = new HashMap<String, CommentInfo>();

    public static synchronized ChapterDbHandler getInstance() {
        if (instance == null) {
            instance = new ChapterDbHandler();
        }
        return instance;
    }

    private static String key(String bookId, int chapterIndex) {
        return bookId + "_" + chapterIndex;
    }

    /**
     * Null when the chapter's details were not loaded.
     */
    public synchronized OnlineChapter getChapter(String bookId, int chapterIndex) {
        return chapters.get(key(bookId, chapterIndex));
    }

    /**
     * Null when the chapter has no hot comment loaded.
     */
    public synchronized CommentInfo getBestComment(String bookId, int chapterIndex) {
        return bestComments.get(key(bookId, chapterIndex));
    }
}
