package com.qq.reader.module.rookie.model;

import com.qq.reader.module.rookie.data.RookieGiftData;

import org.json.JSONObject;

/**
 * A new-reader offer shown at one place in the app; type tells which offer it is (31: free
 * reading for signing in). qurl opens the offer in the app, jumpUrl its web page.
 */
public class RookieAdvItem {
    public int type;
    public long id;
    public String giftId;
    public String qurl;
    public String jumpUrl;
    public String imageUrl;
    public int origin;
    /** the texts of the offer's card (the benefit tab's header) */
    public CardInfo cardInfo;
    /** the texts of the offer's gift bar (the month area) */
    public RookieGiftData.RookieGiftTitle giftTitle;

    public static class CardInfo {
        public String title;
        public String intro;
        public String buttonText;
    }

    public static RookieAdvItem parse(JSONObject json) {
        RookieAdvItem item = new RookieAdvItem();
        item.type = json.optInt("type");
        item.id = json.optLong("id");
        item.giftId = json.optString("giftId");
        item.qurl = json.optString("qurl");
        item.jumpUrl = json.optString("jumpUrl");
        item.imageUrl = json.optString("imageUrl");
        item.origin = json.optInt("origin");
        JSONObject card = json.optJSONObject("cardInfo");
        if (card != null) {
            item.cardInfo = new CardInfo();
            item.cardInfo.title = card.optString("title");
            item.cardInfo.intro = card.optString("intro");
            item.cardInfo.buttonText = card.optString("buttonText");
        }
        JSONObject title = json.optJSONObject("giftTitle");
        if (title != null) {
            item.giftTitle = new RookieGiftData.RookieGiftTitle();
            item.giftTitle.title = title.optString("title");
            item.giftTitle.bigTitle = title.optString("bigTitle");
            item.giftTitle.btnTitle = title.optString("btnTitle");
            item.giftTitle.freeEndTime = title.optLong("freeEndTime", -1);
        }
        return item;
    }
}
