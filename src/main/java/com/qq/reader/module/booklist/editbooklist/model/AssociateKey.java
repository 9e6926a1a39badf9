/*
 * Carries a search suggestion's text and its type, set at construction or later through the
 * setters.
 */
package com.qq.reader.module.booklist.editbooklist.model;

/**
 * 搜索联想词: type 0 为用户输入的原词, 1 为服务器联想出的词
 */
public class AssociateKey {

    private String text;
    private int type;

    public AssociateKey() {
    }

    public AssociateKey(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Sets the value that getText returns; there is no separate key field.
     */
    public void setKey(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
