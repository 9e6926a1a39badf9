/*
 * A book card with a remark, source, extra info and tag list. It also has a lazily made
 * CardTextBuilder bound to itself, so text built through that builder lands in this card's item.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.TextUtils;

public class ExtendedCard extends CardBean {
    private String remark;
    private String source;
    private String extraInfo;
    private CardTextBuilder textBuilder;
    /** the book's tags */
    public java.util.List<String> tagList;

    public ExtendedCard(String cardId) {
        super(cardId);
    }

    /**
     * Creates the builder on the first call and returns that same builder afterwards.
     */
    public CardTextBuilder getTextBuilder() {
        if(textBuilder == null)textBuilder = new CardTextBuilder(this);
        return textBuilder;
    }

    public void setTagList(java.util.List<String> tagList) {
        this.tagList = tagList;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Line breaks are stripped, so "a\r\nb" is stored as "ab"; null and empty remarks are stored
     * unchanged.
     */
    public void setRemark(String remark) {
        this.remark = remark;
        if (!TextUtils.isEmpty(this.remark)) {
            this.remark = this.remark.replaceAll("\n", "");
            this.remark = this.remark.replaceAll("\r", "");
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
