package com.qq.reader.module.bookstore.secondpage.item;

import com.qq.reader.module.bookstore.qnative.item.BookItem;

import org.json.JSONObject;

/**
 * Book item with an optional discount end time and a push name.
 */
public class DiscountItem extends BookItem {
    private String endTime = "";
    private String pushName = "";

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        this.pushName = jSONObject.optString("lpushname");
        // Without a "discount" object, endTime stays an empty string.
        JSONObject optJSONObject = jSONObject.optJSONObject("discount");
        if (optJSONObject != null) {
            this.endTime = optJSONObject.optString("endTime");
        }
    }

    /**
     * Takes the category type of the card showing the item and makes the single-book view model
     * of that style.
     */
    public void setCategoryType(int categoryType) {
        initViewModel(categoryType, 0);
    }
}
