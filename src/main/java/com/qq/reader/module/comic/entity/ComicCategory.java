/*
 * Gson-mapped category entry with id, title and description, usable wherever a ComicEntity is
 * expected.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.module.comic.entity.items.ComicEntity;

public class ComicCategory implements ComicEntity {
    @SerializedName("cid")
    public String cid;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
}
