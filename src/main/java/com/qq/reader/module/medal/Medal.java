/*
 * Carries one medal's data in private fields behind plain getter and setter pairs and has no logic
 * of its own. Nothing is validated: each setter stores what it is given, so null strings, any rank
 * and any sub type are kept as they are. Until they are set, strings read null, numbers read zero
 * and obtain reads false.
 */
package com.qq.reader.module.medal;

/**
 * 勋章Model
 */
public class Medal {
    private String medalId;
    /**
     * No unit is enforced for this long, so the code that writes it and the code that reads it
     * must agree on one.
     */
    private long createTime;
    private String medalIntro;
    private String medalIcon;
    private String medalName;
    private int rank;
    private String medalText;
    private int medalSubType;
    private String owerUserId;
    private String medalQurl;
    /**
     * This field is read through isObtain, following the getter convention for booleans, so a
     * newly built Medal reports false.
     */
    private boolean obtain;
    private String bookDetailQurl;

    public String getMedalId() {
        return medalId;
    }

    public void setMedalId(String medalId) {
        this.medalId = medalId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMedalIntro() {
        return medalIntro;
    }

    public void setMedalIntro(String medalIntro) {
        this.medalIntro = medalIntro;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public void setMedalIcon(String medalIcon) {
        this.medalIcon = medalIcon;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getMedalText() {
        return medalText;
    }

    public void setMedalText(String medalText) {
        this.medalText = medalText;
    }

    public int getMedalSubType() {
        return medalSubType;
    }

    public void setMedalSubType(int medalSubType) {
        this.medalSubType = medalSubType;
    }

    public String getOwerUserId() {
        return owerUserId;
    }

    public void setOwerUserId(String owerUserId) {
        this.owerUserId = owerUserId;
    }

    public String getMedalQurl() {
        return medalQurl;
    }

    public void setMedalQurl(String medalQurl) {
        this.medalQurl = medalQurl;
    }

    public boolean isObtain() {
        return obtain;
    }

    public void setObtain(boolean obtain) {
        this.obtain = obtain;
    }

    public void setBookDetailQurl(String bookDetailQurl) {
        this.bookDetailQurl = bookDetailQurl;
    }

    public String getBookDetailQurl() {
        return bookDetailQurl;
    }
}
