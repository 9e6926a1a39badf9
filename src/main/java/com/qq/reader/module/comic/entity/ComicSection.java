/*
 * Generic titled block from JSON: title, subtitle and point type strings, plus a data payload
 * whose type T the caller picks when parsing.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicSection<T> {
    @SerializedName("title")
    public String title;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("pointType")
    public String pointType;
    @SerializedName("data")
    public T data;
}
