/*
 * Holds one section of a comic as Gson maps it: comic id, section id, title, index, unit,
 * timestamp, locked and downloaded flags, and picture count. getSectionName, getSectionIndex and
 * getOrder are aliases of title and index. locked is the only field with a setter, so it can
 * change after parsing, while the rest stay as parsed.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 漫画的一话(Gson 从购买信息的 chapters 解析): 所属漫画, 话 id, 标题, 从 0 起的序号和单位("话"),
 * 更新时间, 是否锁定(未购买)/已下载, 图片张数
 */
public class ComicSectionInfo {
    @SerializedName("comicId")
    private String comicId;
    @SerializedName("sectionId")
    private String sectionId;
    @SerializedName("title")
    private String title;
    @SerializedName("index")
    private int index;
    @SerializedName("unit")
    private String unit;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("locked")
    private boolean locked;
    @SerializedName("downloaded")
    private boolean downloaded;
    @SerializedName("pictureCount")
    private int pictureCount;

    public String getComicId() {
        return comicId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Alias of getTitle and returns the same field.
     */
    public String getSectionName() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Alias of getIndex, so it has the same zero-based value.
     */
    public int getSectionIndex() {
        return index;
    }

    /**
     * A third name for index; for the first section, getIndex, getSectionIndex and getOrder all
     * return 0.
     */
    public int getOrder() {
        return index;
    }

    public String getUnit() {
        return unit;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The one mutable field, which lets code update a section's lock state in place without
     * reparsing.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public int getPictureCount() {
        return pictureCount;
    }
}
