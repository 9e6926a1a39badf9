/*
 * Detail record for one comic as parsed by Gson. Nested types hold the discount window, a guide
 * link, limited-time price text and monthly subscription state. A few setters let callers patch
 * the title, author, category, cover and discount after parsing. The unit text and discount
 * activity are derived on demand from buyType and disInfo.
 */
package com.qq.reader.module.comic.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ComicDetail {
    @SerializedName("cid")
    private String cid;
    @SerializedName("title")
    private String title;
    @SerializedName("pushTitle")
    private String pushTitle;
    @SerializedName("catName")
    private String catName;
    @SerializedName("author")
    private String author;
    @SerializedName("headUrl")
    private String headUrl;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("payType")
    private int payType;
    @SerializedName("buyType")
    private int buyType;
    @SerializedName("priceDesc")
    public String priceDesc;
    @SerializedName("sectionCount")
    public int sectionCount;
    @SerializedName("firstSid")
    private String firstSid;
    @SerializedName("isPay")
    private boolean isPay;
    @SerializedName("price")
    private int price;
    /**
     * Package-private unlike its neighbours, so code in this package can read it directly as well
     * as through isVisiblePrice().
     */
    @SerializedName("isVisiblePrice")
    boolean isVisiblePrice;
    @SerializedName("disInfo")
    private DiscountInfo disInfo;
    @SerializedName("status")
    private int status;
    @SerializedName("monthInfo")
    private MonthlyInfo monthInfo;
    @SerializedName("guide")
    private ComicGuide guide;
    @SerializedName("purchaseTicketDes")
    private String purchaseTicketDes;
    @SerializedName("limitPriceMsg")
    private LimitPriceInfo limitPriceMsg;

    /**
     * Discount percentage and its window. disStart has no accessor and is read directly by
     * ComicDetail.isDiscountActive.
     */
    public static class DiscountInfo {
        @SerializedName("discount")
        private int discount;
        @SerializedName("disStart")
        private long disStart;
        @SerializedName("disEnd")
        private long disEnd;

        public int getDiscount() {
            return this.discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public long getDisEnd() {
            return this.disEnd;
        }

        /**
         * Takes an int and widens it into the long field, so only values within int range can be
         * set this way.
         */
        public void setDisEnd(int disEnd) {
            this.disEnd = disEnd;
        }
    }

    public static class ComicGuide {
        @SerializedName("desc")
        private String desc;
        @SerializedName("url")
        private String url;

        public String getDesc() {
            return this.desc;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * Texts for a limited-time price. endTime is kept as the raw JSON string, and presentPrice is
     * the only numeric field.
     */
    public static class LimitPriceInfo {

        @SerializedName("detailMsg")
        private String detailMsg;

        @SerializedName("endTime")
        private String endTime;

        @SerializedName("presentPrice")
        private int presentPrice;

        @SerializedName("presentPriceDesc")
        private String presentPriceDesc;

        @SerializedName("originalPriceDesc")
        private String originalPriceDesc;


        public String getDetailMsg() {
            return detailMsg;
        }

        public String getEndTime() {
            return this.endTime;
        }

        public int getPresentPrice() {
            return this.presentPrice;
        }

        public String getPresentPriceDesc() {
            return this.presentPriceDesc;
        }

        public String getOriginalPriceDesc() {
            return this.originalPriceDesc;
        }

        /**
         * True when detailMsg is neither null nor empty, as judged by TextUtils.isEmpty.
         */
        public boolean hasDetailMsg() {
            return !TextUtils.isEmpty(this.detailMsg);
        }
    }

    /**
     * Reads disInfo without a null check, so it requires a detail that came with disInfo. The
     * window is open at both ends: with disStart 1000 and disEnd 2000, time 1500 gives true while
     * 1000 and 2000 give false. The discount value itself is not checked.
     */
    public boolean isDiscountActive() {
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis > this.disInfo.disStart && currentTimeMillis < this.disInfo.disEnd;
    }

    public String getPurchaseTicketDes() {
        return this.purchaseTicketDes;
    }

    public String getCid() {
        return this.cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushTitle() {
        return this.pushTitle;
    }

    public String getCatName() {
        return this.catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPayType() {
        return this.payType;
    }

    public int getBuyType() {
        return this.buyType;
    }

    public String getPriceDesc() {
        return this.priceDesc;
    }

    public int getSectionCount() {
        return this.sectionCount;
    }

    public String getFirstSid() {
        return this.firstSid;
    }

    /**
     * Uses the same buyType 2 test as ComicBuyInfo.isWholeBuy, picking 本 for buyType 2 and 话 for
     * every other value.
     */
    public String getUnit() {
        return this.buyType == 2 ? "本" : "话";
    }

    public boolean isPay() {
        return this.isPay;
    }

    public int getPrice() {
        return this.price;
    }

    public DiscountInfo getDisInfo() {
        return this.disInfo;
    }

    public void setDisInfo(DiscountInfo discountInfo) {
        this.disInfo = discountInfo;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isVisiblePrice() {
        return this.isVisiblePrice;
    }

    public MonthlyInfo getMonthInfo() {
        return this.monthInfo;
    }

    public ComicGuide getGuide() {
        return this.guide;
    }

    public LimitPriceInfo getLimitPriceMsg() {
        return this.limitPriceMsg;
    }

    /**
     * Subscription code plus start and end times. ComicShelfInfo.fromDetail copies the code into
     * its type and skips times equal to 0.
     */
    public static class MonthlyInfo {
        @SerializedName("monthly")
        private int monthly;
        @SerializedName("monthlyStart")
        private long monthlyStart;
        @SerializedName("monthlyEnd")
        private long monthlyEnd;

        public int getMonthly() {
            return this.monthly;
        }

        /**
         * Codes 1 and 3 both count as monthly; 0, 2 and any other value do not.
         * ComicShelfInfo.isMonthly applies the same test to the copied code.
         */
        public boolean isMonthly() {
            return this.monthly == 1 || this.monthly == 3;
        }


        public long getMonthlyStart() {
            return this.monthlyStart;
        }

        public long getMonthlyEnd() {
            return this.monthlyEnd;
        }
    }

}
