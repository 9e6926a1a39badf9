/*
 * Gson-mapped update notice for a cartoon id, with the updated section and the time kept as
 * strings.
 */
package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;

public class ComicUpdateInfo {
    @SerializedName("cartoonId")
    public long cartoonId;
    @SerializedName("updateSec")
    public String updateSec;
    @SerializedName("updateTime")
    public String updateTime;
}
