package com.qq.reader.common.db.handle;

import android.util.SparseIntArray;

/**
 * How often the chapter-end areas were shown while the app runs, by chapter index: the comment
 * area for chapters with comments, the reward area for the others.
 */
public class AdvStatHandler {
    private static AdvStatHandler instance;
    private final SparseIntArray commentCounts = new SparseIntArray();
    private final SparseIntArray showCounts = new SparseIntArray();

    public static synchronized AdvStatHandler getInstance() {
        if (instance == null) {
            instance = new AdvStatHandler();
        }
        return instance;
    }

    /**
     * Times the chapter's comment area was shown; 0 for a chapter with comments of its own.
     */
    public synchronized int getCommentCount(int chapterIndex, boolean hasComments) {
        return hasComments ? 0 : commentCounts.get(chapterIndex, 0);
    }

    /**
     * Times the chapter's reward area was shown; 0 for a chapter with comments of its own.
     */
    public synchronized int getShowCount(int chapterIndex, boolean hasComment) {
        return hasComment ? 0 : showCounts.get(chapterIndex, 0);
    }
}
