/*
 * Book record for comic listings, filled by Gson from keys such as bid, name, qurl and
 * stat_params. It serves both as a ComicEntity and as a statistics source that reports itself by
 * book id. The cover URL is not taken from the bookCover field; it is built from the book id and a
 * requested pixel size.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

public class ComicBook implements ComicEntity, StatisticsSource {
    @SerializedName("bid")
    private long bookId;
    @SerializedName("name")
    private String bookName;
    @SerializedName("author")
    private String author;
    @SerializedName("intro")
    private String intro;
    @SerializedName("category")
    private String category;
    @SerializedName("lastChapter")
    private int lastChapter;
    @SerializedName("desc")
    private String desc;
    @SerializedName("isFinished")
    private boolean isFinished;
    @SerializedName("sortValue")
    private int sortValue;
    @SerializedName("sortType")
    private String sortType;
    @SerializedName("bookCover")
    private String bookCover;
    @SerializedName("qurl")
    private String qurl;
    @SerializedName("cornerMark")
    private int cornerMark;
    /**
     * Declared as Object, so Gson fills it with its generic JSON representation rather than a
     * typed class, and callers must cast or inspect it themselves.
     */
    @SerializedName("stat_params")
    private Object statParams;


    public long getBookId() {
        return this.bookId;
    }

    /**
     * Delegates to DisplayUtils with the numeric book id and the given size. The bookCover string
     * plays no part here, so the two can differ.
     */
    public String getCoverUrl(int width, int height) {
    	return DisplayUtils.getCoverUrl(this.bookId,width,height);
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getCategory() {
        return this.category;
    }

    public int getLastChapter() {
        return this.lastChapter;
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    public int getSortValue() {
        return this.sortValue;
    }

    public String getSortType() {
        return this.sortType;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getBookCover() {
        return this.bookCover;
    }

    public String getQurl() {
        return this.qurl;
    }

    public int getCornerMark() {
        return this.cornerMark;
    }

    @Override
    public void write(ParamMap paramMap) {
        // Writes only dt "bid" and the book id under did. Unlike ComicAd, no type key is added.
        paramMap.put("dt", "bid");
        paramMap.put("did", String.valueOf(getBookId()));
    }

    public Object getStatParams() {
        return this.statParams;
    }
}
