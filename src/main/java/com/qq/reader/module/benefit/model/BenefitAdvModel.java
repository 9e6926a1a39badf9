/*
 * Reads one promotion slot from JSON and can be passed through a Parcel, so a list of slots fits
 * in a Bundle. parse fills every field and reports whether the slot has anything to show. The
 * Parcel constructor and writeToParcel copy the same seven fields in the same order.
 */
package com.qq.reader.module.benefit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 福利页的一个运营位(广告): id, 类型, 标题, 简介, 图片, 跳转地址和统计 id. Parcelable: the grid pages
 * that a card's "more" opens get the card's list in their bundle.
 */
public class BenefitAdvModel implements Parcelable {
    private int adId;
    private int statId;
    private int type;
    private String title;
    private String intro;
    private String imageUrl;
    private String jumpUrl;

    /** 没有图也没有标题的运营位不显示, 返回 false */
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        adId = json.optInt("aid");
        type = json.optInt("type");
        statId = json.optInt("statId");
        title = json.optString("title");
        intro = json.optString("intro");
        imageUrl = json.optString("imageUrl");
        jumpUrl = json.optString("jumpUrl");
        // A slot is kept when it has an image or a title; one with neither returns false. Absent
        // keys leave the ints at 0 and the strings empty.
        return !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(title);
    }

    public int getAdId() {
        return adId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getStatId() {
        return statId;
    }

    public BenefitAdvModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: adId, statId, type, then the four strings.
     * Swapping any pair on one side would put values in the wrong fields.
     */
    private BenefitAdvModel(Parcel in) {
        adId = in.readInt();
        statId = in.readInt();
        type = in.readInt();
        title = in.readString();
        intro = in.readString();
        imageUrl = in.readString();
        jumpUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adId);
        dest.writeInt(statId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeString(imageUrl);
        dest.writeString(jumpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the model, and arrays of it, from a Parcel, as Parcelable requires.
     */
    public static final Creator<BenefitAdvModel> CREATOR = new Creator<BenefitAdvModel>() {
        @Override
        public BenefitAdvModel createFromParcel(Parcel in) {
            return new BenefitAdvModel(in);
        }

        @Override
        public BenefitAdvModel[] newArray(int size) {
            return new BenefitAdvModel[size];
        }
    };
}
