/*
 * Holds one category of a book list's detail, filled from a JSON object by parseData or field by
 * field through the setters.
 */
package com.qq.reader.module.booklist.detail.model;

import org.json.JSONObject;

/**
 * 书单详情里的一个分类: id, 名称和该分类下的书数
 */
public class BookListCategory {

    private int categoryId;
    private String categoryName;
    private int count;

    public void parseData(JSONObject json) {
        // A null object leaves every field as it was; otherwise all three fields are overwritten,
        // and a missing key gives optInt's 0 or optString's default.
        if (json == null) {
            return;
        }
        categoryId = json.optInt("categoryId");
        categoryName = json.optString("categoryName");
        count = json.optInt("count");
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
