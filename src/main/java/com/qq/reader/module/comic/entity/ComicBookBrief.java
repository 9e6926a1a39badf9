/*
 * Plain Gson-mapped summary of a book: its id, title, intro, author and second- and third-level
 * category names, all kept as public strings.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicBookBrief {
    @SerializedName("bid")
    public String bid;
    @SerializedName("title")
    public String title;
    @SerializedName("intro")
    public String intro;
    @SerializedName("author")
    public String author;
    @SerializedName("secondCat")
    public String secondCat;
    @SerializedName("thirdCat")
    public String thirdCat;
}
