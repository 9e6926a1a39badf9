package com.qq.reader.module.feed.subtab.recommend.model;

/**
 * 信息流缓存里的一行: 库里的行号, 卡片 id, 和重建卡片用的卡片 json
 */
public class RecommendFlowItem {
    private int id;
    private String itemId;
    private String itemData;

    public void setId(int id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemData() {
        return itemData;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
    }

    // The dynamic tabs name the same two columns card id and data source.
    public void setCardId(String cardId) {
        this.itemId = cardId;
    }

    public void setDataSource(String dataSource) {
        this.itemData = dataSource;
    }

    public String getJsonData() {
        return itemData;
    }
}
