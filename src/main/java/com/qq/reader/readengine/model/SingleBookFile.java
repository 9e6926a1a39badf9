package com.qq.reader.readengine.model;

/**
 * One file of a book stored as one file per chapter.
 */
public class SingleBookFile {
    private final int chapterId;
    private final String bookPath;

    public SingleBookFile(int chapterId, String bookPath) {
        this.chapterId = chapterId;
        this.bookPath = bookPath;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getBookPath() {
        return bookPath;
    }

    public boolean isExist() {
        return new java.io.File(bookPath).exists();
    }
}
