package com.torratro.entity;

import java.util.List;

/**
 * One section (chapter) of a comic and its pictures. type 2 is a section whose picture list is
 * fetched from the comic content service (url, baseUrl and the sdk ids); other types carry their
 * pictures.
 */
public class ChapterInfo {
    public String comicId;
    public String sectionId;
    public String chapterName;
    public int chapterIndex;
    public int type;
    public String url;
    public String baseUrl;
    public String sdkComicId;
    public String sdkSectionId;
    public int pictureCount;
    public List<ComicSectionPicInfo> pictures;
    /** read from the local store rather than the server */
    public transient boolean fromLocal;

    @Override
    public String toString() {
        return "ChapterInfo{comicId=" + comicId + ", sectionId=" + sectionId + ", type=" + type + ", pictureCount="
                + pictureCount + ", pictures=" + (pictures == null ? "null" : String.valueOf(pictures.size())) + "}";
    }
}
