package com.qq.reader.readengine.model;

/**
 * A chapter of a book as its table of contents names it.
 */
public class Chapter {
    private String chapterName;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
