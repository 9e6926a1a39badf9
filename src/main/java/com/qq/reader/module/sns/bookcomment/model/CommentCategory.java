/*
 * Gson model of a category with a title, an icon and a "list" array of CommentItem entries, read
 * only through getters; a field is null when its key is absent from the JSON.
 */
package com.qq.reader.module.sns.bookcomment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentCategory {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("list")
    private List<CommentItem> list;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public List<CommentItem> getList() {
        return list;
    }


}
