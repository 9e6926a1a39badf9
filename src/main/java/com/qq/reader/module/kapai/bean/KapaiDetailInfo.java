/*
 * Holds one card shown on the card detail page. fromJson fills it from a server JSON object, and
 * the getters then read it. Only starLevel and cardType can change after parsing. cardType starts
 * at 2; the item-style holder sets it to 1 before binding.
 */
package com.qq.reader.module.kapai.bean;

import org.json.JSONObject;

/**
 * 牌子详情页中的牌子
 */
public class KapaiDetailInfo {

    private int cardId;
    private int cardCode;
    private String title;
    private String intro;
    private String img;
    private int starLevel;
    private String signImgUrl;
    private String roleMotto;
    private String roleName;
    private int rarity;
    private boolean own;
    private String series;
    private String seriesCids;
    private int count;
    private int cornerSign;
    private String fansTitle;
    // 同{@link com.qq.reader.module.kapai.bean.KapaiItem#cardType}
    private int cardType = 2;

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so the method never
     * rejects input and always returns true. The card id comes from the key "id", not "cardId".
     * own is true only when isOwn is exactly 1; 0, 2 or an absent key all give false. cardType is
     * not touched here, so a value set before or after parsing is kept.
     */
    public boolean fromJson(JSONObject json) {
        cardId = json.optInt("id");
        cardCode = json.optInt("cardCode");
        title = json.optString("title");
        intro = json.optString("intro");
        img = json.optString("img");
        starLevel = json.optInt("starLevel");
        signImgUrl = json.optString("signImgUrl");
        roleMotto = json.optString("roleMotto");
        roleName = json.optString("roleName");
        rarity = json.optInt("rarity");
        own = json.optInt("isOwn") == 1;
        series = json.optString("series");
        count = json.optInt("count");
        cornerSign = json.optInt("cornerSign");
        fansTitle = json.optString("fansTitle");

        return true;
    }

    public int getCardId() {
        return cardId;
    }

    public int getCardCode() {
        return cardCode;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImg() {
        return img;
    }

    public int getStarLevel() {
        return starLevel;
    }

    /**
     * Lets the star level shown for this card change after parsing without reading the JSON again.
     */
    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getSignImgUrl() {
        return signImgUrl;
    }

    public String getRoleMotto() {
        return roleMotto;
    }

    public int getRarity() {
        return rarity;
    }

    public boolean isOwn() {
        return own;
    }

    public String getSeries() {
        return series;
    }

    public String getSeriesCids() {
        return seriesCids;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getCount() {
        return count;
    }

    public int getCornerSign() {
        return cornerSign;
    }

    public String getFansTitle() {
        return fansTitle;
    }

    /**
     * fromJson never writes this field, so setting it before or after parsing gives the same
     * result.
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }
}
