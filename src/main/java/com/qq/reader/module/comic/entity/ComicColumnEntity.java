package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

/**
 * One comic of a column page's list (read by Gson): its name, intro, author and category, how many
 * chapters it has and whether it is finished, its cover, and its price when it is on offer.
 */
public class ComicColumnEntity implements StatisticsSource {
    @SerializedName("bid")
    private long bookId;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("author")
    private String author;
    @SerializedName("category")
    private String category;
    @SerializedName("chapterCount")
    private int chapterCount;
    @SerializedName("isFinished")
    private boolean isFinished;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("priceBook")
    private ComicPriceBook priceBook;

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ComicPriceBook getPriceBook() {
        return priceBook;
    }

    @Override
    public void write(ParamMap paramMap) {
        paramMap.put("dt", "bid");
        paramMap.put("did", String.valueOf(bookId));
    }
}
