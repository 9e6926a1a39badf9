/*
 * Card data that is also a statistics source, reporting data type "bid" with its card id. It
 * carries a title, count, description, cover and one BookCardModel item. CardTextBuilder writes
 * into that item, and getItem hands it back cast to whatever model type the caller expects.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class CardBean extends StatCard {
    public String title;
    public int count;
    public CharSequence description;
    public BookCardModel item;
    public String coverUrl;
    /** the tag drawn on the cover (DisplayUtils.TagDrawer); 0 for none */
    public int coverTag;
    public CardBean(String cardId) {
        super(cardId, "bid");
    }
    public CardBean(String cardId, String title, int count, String description, BookCardModel item) {
        super(cardId, "bid");
        this.title = title;
        this.count = count;
        this.description = description;
        this.item = item;
    }

    /**
     * The cast is unchecked, so a wrong expected type fails with ClassCastException where the
     * caller assigns the result, not here.
     */
    public <T extends BookCardModel> T getItem() {
        if (item == null)
            return null;
        return (T) item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        // Never returns null: a missing description gives "", and a styled CharSequence comes back
        // as its plain text.
        return description != null ? description.toString() : "";
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void setItem(BookCardModel item) {
        this.item = item;
    }

}
