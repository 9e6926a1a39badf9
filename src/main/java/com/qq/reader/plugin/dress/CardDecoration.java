package com.qq.reader.plugin.dress;

/**
 * One decoration of a CardSectionList: its view type (card id), its layout, its binder and the
 * count it shows.
 */
public class CardDecoration {

    private final int cardId;
    private final int layoutId;
    private LineSegment binder;
    private int count;

    public CardDecoration(int cardId, int layoutId) {
        this(cardId, layoutId, null);
    }

    public CardDecoration(int cardId, int layoutId, LineSegment binder) {
        this.cardId = cardId;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    public int getCardId() {
        return cardId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public LineSegment getBinder() {
        return binder;
    }

    public void setBinder(LineSegment binder) {
        this.binder = binder;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
