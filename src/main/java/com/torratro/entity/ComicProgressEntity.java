package com.torratro.entity;

/**
 * Where an account stopped reading a comic: the section (id and index), the picture (id, index)
 * and the offset within that picture, with the section's name.
 */
public class ComicProgressEntity {
    public String account;
    public String comicId;
    public String sectionId;
    public int sectionIndex;
    public String picId;
    public int picIndex;
    public int picOffset;
    public String lastReadChapterName;

    public String getSectionId() {
        return sectionId;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getPicId() {
        return picId;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public int getPicOffset() {
        return picOffset;
    }
}
