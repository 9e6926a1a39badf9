/*
 * Ordered batch of chapters built up through addChapter. It can name its span as a range title and
 * look up a chapter by position.
 */
package com.qq.reader.module.comic.entity;

import java.util.ArrayList;
import java.util.List;

public class ComicChapterGroup {
    private List<ComicSectionInfo> chapters = new ArrayList();

    public void addChapter(ComicSectionInfo comicSectionInfo) {
        this.chapters.add(comicSectionInfo);
    }

    public int getChapterCount() {
        return this.chapters.size();
    }

    /**
     * Orders are zero-based, so one is added to each end, and the first chapter's unit is used for
     * both ends. Orders 0 and 19 with unit 话 give 第1话-第20话, a single chapter gives 第1话, and an
     * empty group gives an empty string.
     */
    public String getRangeTitle() {
        if (this.chapters == null || this.chapters.size() == 0) {
            return "";
        }
        if (this.chapters.size() == 1) {
            return new StringBuffer().append("第").append(this.chapters.get(0).getOrder() + 1).append(this.chapters.get(0).getUnit()).toString();
        }
        return new StringBuffer().append("第").append(this.chapters.get(0).getOrder() + 1).append(this.chapters.get(0).getUnit()).append("-第").append(this.chapters.get(this.chapters.size() - 1).getOrder() + 1).append(this.chapters.get(0).getUnit()).toString();
    }

    /**
     * An index at or past the end gives null rather than throwing. A negative index still reaches
     * List.get.
     */
    public ComicSectionInfo getChapter(int i) {
        if (this.chapters == null || this.chapters.size() <= 0 || i >= this.chapters.size()) {
            return null;
        }
        return this.chapters.get(i);
    }
}
