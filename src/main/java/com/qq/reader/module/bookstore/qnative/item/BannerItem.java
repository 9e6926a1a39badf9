package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.secondpage.card.ADvBaseCard;

import org.json.JSONObject;

/**
 * One picture of a banner or ad card: its ad id, image and the qurl a tap opens.
 */
public class BannerItem extends CardItem {

    private long adId;
    protected String imageUrl;
    private String qurl;
    private String title;
    private int adPosition;

    public BannerItem() {
    }

    public BannerItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void parseData(JSONObject json) {
        adId = json.optLong("adId");
        imageUrl = json.optString("imageUrl");
        qurl = json.optString("qurl");
        title = json.optString("title");
        adPosition = json.optInt("position");
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQurl() {
        return qurl;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public int getAdPosition() {
        return adPosition;
    }

    /**
     * The ad as the statistics and the ad views see it: id, link, picture (read by the image view as
     * the model's title) and text (its name).
     */
    public ADvBaseCard.AdItemModel getItemModel() {
        ADvBaseCard.AdItemModel model = new ADvBaseCard.AdItemModel(String.valueOf(adId), "aid");
        model.setAdId(adId);
        model.setUrl(qurl);
        model.setTitle(imageUrl);
        model.setName(title == null ? "" : title);
        return model;
    }

    /**
     * Opens the qurl in the page's activity; a bad or empty qurl does nothing.
     */
    public void handleClick(EventListener listener) {
        try {
            URLCenter.excuteURL(listener.getFromActivity(), qurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
