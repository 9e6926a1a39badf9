/*
 * One package entry of the coupon card, filled by Gson from the JSON keys named in the
 * SerializedName annotations. It reports itself to statistics as a book id.
 */
package com.qq.reader.module.comic.column;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.view.StatisticsSource;

public class ComicDiscountBean implements StatisticsSource {
    @SerializedName("bid")
    private long bookId;
    @SerializedName("name")
    private String name;
    @SerializedName("priceDesc")
    private String priceDesc;
    @SerializedName("discountPriceDesc")
    private String discountPriceDesc;
    @SerializedName("btnStatus")
    private int btnStatus;
    @SerializedName("btnDesc")
    private String btnDesc;

    public long getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public String getDiscountPriceDesc() {
        return discountPriceDesc;
    }

    public int getBtnStatus() {
        return btnStatus;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    @Override
    public void write(ParamMap paramMap) {
        paramMap.put("dt", "bid");
        paramMap.put("did", String.valueOf(getBookId()));
    }
}
