package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.view.StatisticsSource;

/**
 * A ComicBook with two extra price description strings read from JSON.
 */
public class ComicPriceBook extends ComicBook implements StatisticsSource {
    @SerializedName("priceDesc")
    private String priceDesc;
    @SerializedName("priceAfterDesc")
    private String priceAfterDesc;

    public String getPriceDesc() {
        return this.priceDesc;
    }

    public String getPriceAfterDesc() {
        return this.priceAfterDesc;
    }
}
