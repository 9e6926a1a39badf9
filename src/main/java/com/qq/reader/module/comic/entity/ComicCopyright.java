package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicCopyright {
    @SerializedName("copyright")
    public String copyright;
    @SerializedName("provide")
    public String provide;
    @SerializedName("desc")
    public String desc;
}
