package com.qq.reader.module.comic.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.view.StatisticsSource;

/**
 * A ComicBook with its price texts (the price, the price after the offer, the original price) and
 * an intro of its own, read from JSON.
 */
public class ComicPriceBook extends ComicBook implements StatisticsSource {
    @SerializedName("priceDesc")
    private String priceDesc;
    @SerializedName("priceAfterDesc")
    private String priceAfterDesc;
    @SerializedName("customIntro")
    private String customIntro;
    @SerializedName("originalPriceDesc")
    private String originalPriceDesc;

    public String getPriceDesc() {
        return this.priceDesc;
    }

    public String getPriceAfterDesc() {
        return this.priceAfterDesc;
    }

    public String getCustomIntro() {
        return this.customIntro;
    }

    public String getOriginalPriceDesc() {
        return this.originalPriceDesc;
    }
}
