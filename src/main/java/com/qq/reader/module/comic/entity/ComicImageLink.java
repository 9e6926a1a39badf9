/*
 * Gson-mapped pair of an image URL and a separate target URL, both read through getters.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicImageLink {
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("url")
    private String url;

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getUrl() {
        return this.url;
    }
}
