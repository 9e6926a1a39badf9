package com.torratro.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.List;

/**
 * A picture of a comic section: where it is fetched from (source 1 the downloaded copy, 2 the
 * server), its size and place, and what the reader works out while showing it (bitmap, the
 * height it is drawn at, its scale, its barrages).
 */
public class ComicSectionPicInfo {
    public String picUrl;
    public String picId;
    public int width;
    public int height;
    public int index;
    public String comicId;
    public String sectionId;
    public int source = 2;

    public transient Bitmap bitmap;
    public transient List<ComicBarrageInfo> barrageList;
    public transient int dstHeight;
    public transient float initScale = 1f;
    public transient int redundantXSpace;
    public transient int top;
    public transient boolean isVisible;
    /** set on the recommendation page that follows the last section; it has no barrages */
    public transient Object mComicRecommendPageInfo;

    public ComicSectionPicInfo() {
    }

    public ComicSectionPicInfo(String picUrl, String picId, int width, int height, int index, String comicId,
                               String sectionId, int source) {
        this.picUrl = picUrl;
        this.picId = picId;
        this.width = width;
        this.height = height;
        this.index = index;
        this.comicId = comicId;
        this.sectionId = sectionId;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComicSectionPicInfo)) {
            return false;
        }
        ComicSectionPicInfo other = (ComicSectionPicInfo) o;
        return TextUtils.equals(comicId, other.comicId) && TextUtils.equals(sectionId, other.sectionId)
                && TextUtils.equals(picId, other.picId);
    }

    @Override
    public int hashCode() {
        return (comicId + "/" + sectionId + "/" + picId).hashCode();
    }

    @Override
    public String toString() {
        return "ComicSectionPicInfo{" + comicId + "/" + sectionId + "/" + picId + " #" + index + " " + width + "x" + height + "}";
    }
}
