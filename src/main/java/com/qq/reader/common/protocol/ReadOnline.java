package com.qq.reader.common.protocol;

import com.qq.reader.module.readpage.business.paypage.PayItem;

/**
 * The server's answer to a request for an online chapter.
 */
public class ReadOnline {

    /**
     * One file of an online book the server hands out.
     */
    public static class ReadOnlineFile {
    }

    /**
     * What the server said about one chapter request: the chapter's title and detail text, whether
     * it can be read free, and its price when it must be bought.
     */
    public static class ReadOnlineResult {
        private final int returnCode;
        private String title = "";
        private String detailText = "";
        private boolean freeReadable;
        private boolean discounted;
        private boolean subscribed;
        private int priceType;
        private int minPrice;
        private int maxPrice;
        private PriceInfo priceInfo;
        private UnlockConfig unlockConfig;

        /**
         * The server's return code: 0 for success, negative for the reason it gave none
         * (-5 to -9, -107 and -108 when the chapter must be bought first).
         */
        public ReadOnlineResult(int returnCode) {
            this.returnCode = returnCode;
        }

        /**
         * The answer's chapter title, its detail (the reader's balance) and the chapter's price and
         * unit, which a must-buy answer carries.
         */
        public ReadOnlineResult(int returnCode, org.json.JSONObject json) {
            this(returnCode);
            this.title = json.optString("title");
            this.detailText = json.optString("detail");
            if (json.has("price")) {
                this.priceInfo = new PriceInfo();
                this.priceInfo.priceValue = json.optInt("price");
                this.priceInfo.priceUnit = json.optString("priceUnit");
            }
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getTitle() {
            return title;
        }

        public String getDetailText() {
            return detailText;
        }

        public boolean isFreeReadable() {
            return freeReadable;
        }

        public boolean isDiscounted() {
            return discounted;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        /**
         * 2 for a book sold whole, otherwise sold by chapter.
         */
        public int getPriceType() {
            return priceType;
        }

        public int getMinPrice() {
            return minPrice;
        }

        public int getMaxPrice() {
            return maxPrice;
        }

        public PriceInfo getPriceInfo() {
            return priceInfo;
        }

        public UnlockConfig getUnlockConfig() {
            return unlockConfig;
        }
    }

    /**
     * The price of the chapter or book: its amount, unit, id and name.
     */
    public static class PriceInfo {
        private int priceValue;
        private String priceUnit;
        private int priceId;
        private String priceName;

        public int getPriceValue() {
            return priceValue;
        }

        public String getPriceUnit() {
            return priceUnit;
        }

        public int getPriceId() {
            return priceId;
        }

        public String getPriceName() {
            return priceName;
        }
    }

    /**
     * A second way to open the chapter (a voucher or a free unlock) and whether it can be used now.
     */
    public static class UnlockConfig {
        private boolean available;
        private PayItem payItem;

        public boolean isAvailable() {
            return available;
        }

        public PayItem getPayItem() {
            return payItem;
        }
    }
}
