package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * Bottom line of style 3: one text on the left and two on the right; sets the inherited type field
 * directly.
 */
public class ThreeTextItem extends BookCardModel {
    private String leftText;
    private String rightText1;
    private String rightText2;

    public ThreeTextItem(int type, String leftText, String rightText1, String rightText2) {
        this.type = type;
        this.leftText = leftText;
        this.rightText1 = rightText1;
        this.rightText2 = rightText2;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText1() {
        return rightText1;
    }

    public String getRightText2() {
        return rightText2;
    }
}
