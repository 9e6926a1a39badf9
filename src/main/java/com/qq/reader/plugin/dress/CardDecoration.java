package com.qq.reader.plugin.dress;

/**
 * One decoration of a CardSectionList: its view type (card id), its layout, its binder and the
 * count it shows.
 */
public class CardDecoration {

    private final int cardId;
    private final int layoutId;
    private DecorationBinder binder;
    private int count;

    public CardDecoration(int cardId, int layoutId) {
        this(cardId, layoutId, null);
    }

    public CardDecoration(int cardId, int layoutId, DecorationBinder binder) {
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

    public DecorationBinder getBinder() {
        return binder;
    }

    public void setBinder(DecorationBinder binder) {
        this.binder = binder;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
