/*
 * A plain holder for one stream card, with no logic beyond storing values. Most fields can be set
 * under either the page's names or the database's names. setDbId and setId write the same id.
 * setStyle and setCardType write the same card type. setTimestamp and setCreateTime write the same
 * time. setOriginData and setData write the same data, and getOriginData and getData read it back.
 */
package com.qq.reader.module.findpage.model;

/**
 * 发现页信息流的一张卡片, 也是 findstream 表的一行: 行号, 页码, 卡片样式, 卡片 id, 时间和卡片原始 json.
 * 页面记录时用 style/timestamp/originData/dbId 这组名字, 库里读写时用 cardType/createTime/data/id.
 */
public class FindPageCardItem {
    private long id;
    private long pageIndex;
    private String cardType;
    private String cardId;
    private long createTime;
    private String data;

    /**
     * The int row number is widened to the long id, the same field setDbId writes.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setDbId(long dbId) {
        this.id = dbId;
    }

    public long getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * The style number is stored as decimal text, so setStyle(12) makes getCardType return "12".
     */
    public void setStyle(int style) {
        this.cardType = String.valueOf(style);
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * A numeric card id is stored as decimal text, the same as setCardId(String) with that number
     * written out.
     */
    public void setCardId(int cardId) {
        this.cardId = String.valueOf(cardId);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTimestamp(long timestamp) {
        this.createTime = timestamp;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOriginData() {
        return data;
    }

    public void setOriginData(String originData) {
        this.data = originData;
    }
}
