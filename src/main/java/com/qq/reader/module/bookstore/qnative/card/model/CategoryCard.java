/*
 * A statistics card for a category, reporting data type "cate_id" with its card id. It holds the
 * category's name, code, count and update time.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class CategoryCard extends StatCard {
    private String name;
    private int count;

    private String code;

    public CategoryCard(String cardId) {
        super(cardId, "cate_id");
    }
    /**
     * Stays 0 until setUpdateTime is called.
     */
    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
