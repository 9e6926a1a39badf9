package com.qq.reader.cservice.adv;

/**
 * One operating advert: how it is shown (show type 1 promotes a book list) and its kind ("1" a
 * text advert, otherwise an image).
 */
public class AdvItem {
    private int showType;
    private String advType;
    private String content;

    public int getShowType() {
        return showType;
    }

    public String getAdvType() {
        return advType;
    }

    /**
     * The text of a text advert.
     */
    public String getContent() {
        return content;
    }
}
