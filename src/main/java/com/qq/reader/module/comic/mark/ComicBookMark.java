/*
 * Stores a comic as a shelf mark of type 9 together with its reading position. The position is the
 * section id and index, the picture id and index, and the pixel-free offset within the picture.
 * The position fields start at 0 and change only through their setters.
 */
package com.qq.reader.module.comic.mark;

import com.qq.reader.framework.mark.Mark;

/**
 * A comic on the shelf (mark type 9), with the place it was read to: section and picture, by id
 * and index, and the offset within the picture.
 */
public class ComicBookMark extends Mark {
    /**
     * Passed to the Mark constructor as the mark's type, so comic marks can be told apart from
     * other marks.
     */
    public static final int TYPE_COMIC = 9;

    /**
     * Final, unlike the position fields, because a mark always belongs to a single comic.
     */
    private final long cid;
    private long sectionId;
    private int sectionIndex;
    private long picId;
    private int picIndex;
    private int picOffset;

    /**
     * Uses an empty name when none is known.
     */
    public ComicBookMark(long cid) {
        this(cid, "");
    }

    public ComicBookMark(long cid, String name) {
        // The comic id, as a string, is passed as the mark's id, and the type is TYPE_COMIC.
        super(name, String.valueOf(cid), 0, TYPE_COMIC);
        this.cid = cid;
        // Copies the comic id into the inherited bookId field as well, so it is set next to cid.
        this.bookId = cid;
    }

    public long getCid() {
        return cid;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    public int getPicOffset() {
        return picOffset;
    }

    public void setPicOffset(int picOffset) {
        this.picOffset = picOffset;
    }

    /**
     * Writes the inherited lastReadChapterName field directly; this class has no getter for it.
     */
    public void setLastReadChapterName(String name) {
        this.lastReadChapterName = name;
    }
}
