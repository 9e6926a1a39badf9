/*
 * Carries the comment count for one paragraph of a chapter, keyed by chapter id, uuid and
 * paragraph offset, plus a page position field.
 */
package com.qq.reader.module.readpage.business.note;

import com.qq.reader.readengine.kernel.TextPosition;

import java.util.Random;

/**
 * 阅读页内存中的段评统计记录
 */
public class NoteRecord {

    private long chapterId;
    private long uuid;
    private int paragraphOffset;
    private int count;
    private TextPosition pageRef;

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public TextPosition getPageRef() {
        return pageRef;
    }

    public void setPageRef(TextPosition pageRef) {
        this.pageRef = pageRef;
    }

    /**
     * Draws a fresh random number from 0 to 19 on each call and returns true only for 6, so about
     * one call in twenty returns true. None of the record's own fields take part.
     */
    public boolean shouldSample() {
        Random random = new Random();
        int s = random.nextInt(20);
        return s == 6;
    }
}
