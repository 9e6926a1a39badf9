/*
 * A bookmark tied to one chapter and an offset in it, in addition to the Mark's start point.
 */
package com.qq.reader.framework.mark;

/**
 * A bookmark the reader set by hand at a page, with the text found there.
 */
public class UserMark extends Mark {
    private int chapterId;
    private long chapterOffset;

    public UserMark(long bookNetId, String bookPath, String bookName, int chapterId, long chapterOffset,
                    long startPoint, int type, long operateTime, String percentStr, String descriptionStr) {
        // This constructor takes the path before the name but passes the name first to Mark. The
        // length is always 0.
        super(bookName, bookPath, 0, type);
        // A net id above 0 makes getSynBook report the mark as a server book.
        this.bookId = bookNetId;
        this.chapterId = chapterId;
        this.chapterOffset = chapterOffset;
        this.startPoint = startPoint;
        this.operateTime = operateTime;
        this.percentStr = percentStr;
        this.descriptionStr = descriptionStr;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getChapterOffset() {
        return chapterOffset;
    }
}
