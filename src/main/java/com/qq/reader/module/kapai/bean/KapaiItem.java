/*
 * Represents one card in a list or series. It is filled from JSON by fromJson or field by field
 * through setters, and passed between Android components as a Parcelable. The Parcel constructor
 * must read exactly the fields writeToParcel writes, in the same order and with the same types.
 * Booleans travel as single bytes. cardType defaults to 2 and travels through the parcel like the
 * other fields.
 */
package com.qq.reader.module.kapai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 牌子列表项实体
 */
public class KapaiItem implements Parcelable {
    private int cardId;
    private String title;
    private int starLevel;
    private String img;
    private int rarity;
    private int cornerSign;
    private boolean own;
    private String seriesCids;
    private String series;
    private boolean isHost;
    private int sid;
    private String fansTitle;
    private int ownedCount;
    private int count;
    private int updateRemainFans;

    // 显示样式，默认为2
    private int cardType = 2;

    /**
     * Used to build an item before fromJson or before calling the setters one by one.
     */
    public KapaiItem() {

    }
    /**
     * Reads the fields in the order writeToParcel writes them. Adding or moving a field in only
     * one of the two methods shifts every later value into the wrong field. Any nonzero byte is
     * read as true.
     */
    protected KapaiItem(Parcel in) {
        cardId = in.readInt();
        title = in.readString();
        starLevel = in.readInt();
        img = in.readString();
        rarity = in.readInt();
        cornerSign = in.readInt();
        own = in.readByte() != 0;
        isHost = in.readByte() != 0;
        seriesCids = in.readString();
        series = in.readString();
        sid = in.readInt();
        fansTitle = in.readString();
        ownedCount = in.readInt();
        count = in.readInt();
        updateRemainFans = in.readInt();
        cardType = in.readInt();
    }

    /**
     * Parcelable requires this creator; Android calls it to rebuild single items and arrays from a
     * Parcel.
     */
    public static final Creator<KapaiItem> CREATOR = new Creator<KapaiItem>() {
        @Override
        public KapaiItem createFromParcel(Parcel in) {
            return new KapaiItem(in);
        }

        @Override
        public KapaiItem[] newArray(int size) {
            return new KapaiItem[size];
        }
    };

    /** an item of a book's cards: the reader's fans level and id go with it */
    private boolean fromBook;
    private int userFansLevel;
    private String userId;

    public void setFromBook(boolean fromBook) {
        this.fromBook = fromBook;
    }

    public void setUserFansLevel(int userFansLevel) {
        this.userFansLevel = userFansLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRarity() {
        return rarity;
    }

    public void setRarity(int rarity) {
        this.rarity = rarity;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getCornerSign() {
        return cornerSign;
    }

    public void setCornerSign(int cornerSign) {
        this.cornerSign = cornerSign;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public String getSeriesCids() {
        return seriesCids;
    }

    public void setSeriesCids(String seriesCids) {
        this.seriesCids = seriesCids;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getFansTitle() {
        return fansTitle;
    }

    public void setFansTitle(String fansTitle) {
        this.fansTitle = fansTitle;
    }

    public int getOwnedCount() {
        return ownedCount;
    }

    public void setOwnedCount(int ownedCount) {
        this.ownedCount = ownedCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUpdateRemainFans() {
        return updateRemainFans;
    }

    public void setUpdateRemainFans(int updateRemainFans) {
        this.updateRemainFans = updateRemainFans;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Missing keys become 0 or empty strings. It returns true only for a positive id, so an entry
     * without "id", or with 0 or a negative id, is rejected; KapaiSeriesInfo and
     * KapaiMainSeriesCard then drop it. series, seriesCids, isHost, ownedCount and cardType are
     * not touched, so values set before the call survive. own is true only for isOwn equal to 1.
     */
    public boolean fromJson(JSONObject json) {
        setCardId(json.optInt("id"));
        setImg(json.optString("img"));
        setTitle(json.optString("title"));
        setRarity(json.optInt("rarity"));
        setStarLevel(json.optInt("starLevel"));
        setCornerSign(json.optInt("cornerSign"));
        setOwn(json.optInt("isOwn") == 1);
        setSid(json.optInt("sid"));
        setFansTitle(json.optString("fansTitle"));
        setCount(json.optInt("count"));
        setUpdateRemainFans(json.optInt("updateRemainFans"));

        return cardId > 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeString(title);
        dest.writeInt(starLevel);
        dest.writeString(img);
        dest.writeInt(rarity);
        dest.writeInt(cornerSign);
        dest.writeByte((byte) (own ? 1 : 0));
        dest.writeByte((byte) (isHost ? 1 : 0));
        dest.writeString(seriesCids);
        dest.writeString(series);
        dest.writeInt(sid);
        dest.writeString(fansTitle);
        dest.writeInt(ownedCount);
        dest.writeInt(count);
        dest.writeInt(updateRemainFans);
        dest.writeInt(cardType);
    }
}
