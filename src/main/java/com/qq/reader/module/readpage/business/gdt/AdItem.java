/*
 * Holds the settings of one ad slot for one user group, as parsed from server config by
 * GdtAdManager.parseAds: identifiers, title texts, frequency, start chapter, an automatic flag,
 * the slot key and the group name. extra and showCount have no setter in this class, so they keep
 * their defaults of null and 0.
 */
package com.qq.reader.module.readpage.business.gdt;

public class AdItem {
    private String key;
    private String extra;
    private String tencentAdId;
    private String positionId;
    /**
     * parseAds leaves this at 0 when the config has no origin object and sets it to -1 when origin
     * has no adId.
     */
    private long adId;
    private String title;
    private String subTitle;
    /**
     * parseAds stores -1 when the config gives no frequency.
     */
    private int frequency;
    private boolean automatic = false;
    private int adStartChapter;
    private int showCount;
    /**
     * Either "vip" or "free", naming the config block the item came from.
     */
    private String group;
    /**
     * GdtAdManager.loadConfig overwrites this with 0 or 1 to match the adType it was called with.
     */
    private int adType;

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return this.adType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getTencentAdId() {
        return tencentAdId;
    }

    public void setTencentAdId(String tencentAdId) {
        this.tencentAdId = tencentAdId;
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public int getAdStartChapter() {
        return adStartChapter;
    }

    public void setAdStartChapter(int adStartChapter) {
        this.adStartChapter = adStartChapter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getExtra() {
        return extra;
    }

    public int getShowCount() {
        return showCount;
    }
}
