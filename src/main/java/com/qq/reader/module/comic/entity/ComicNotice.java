/*
 * Gson-mapped notice text and intro text, both exposed as public strings.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicNotice {
    @SerializedName("notice")
    public String notice;
    @SerializedName("intro")
    public String intro;
}
