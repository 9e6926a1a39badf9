package com.qq.reader.framework.progress;

/**
 * Where a book was last read (chapter and offset in it), with its read progress and state, as
 * the note database keeps it per book.
 */
public class ReadProgress {
    private final int chapterId;
    private final long chapterOffset;
    private final int progress;
    private final int state;

    public ReadProgress(int chapterId, long chapterOffset, int progress, int state) {
        this.chapterId = chapterId;
        this.chapterOffset = chapterOffset;
        this.progress = progress;
        this.state = state;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }
}
