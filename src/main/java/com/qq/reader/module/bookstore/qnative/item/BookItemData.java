package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;

import org.json.JSONObject;

/**
 * One book of a list card as the server sends it, with the card model (ExtendedCard) that a
 * SingleBookItemView shows: cover, title, intro and, on the right of the title, the author.
 */
public class BookItemData {

    private long bookId;
    private String title;
    private String subtitle;
    private String author;
    private String action;
    private long alternateId;
    private long originId;
    private int jumpType;
    private int style;
    private JSONObject statParams = new JSONObject();
    private ExtendedCard card;
    private String originalPrice;
    private String discountPrice;
    public int count;

    public void parseData(JSONObject json) {
        bookId = json.optLong("bid", json.optLong("bookId"));
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        author = json.optString("author");
        action = json.optString("action");
        alternateId = json.optLong("alternateId");
        originId = json.optLong("origin", bookId);
        jumpType = json.optInt("jumpType");
        style = json.optInt("style");
        count = json.optInt("count");
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            statParams = stat;
        }
        card = new ExtendedCard(String.valueOf(bookId));
        card.setTitle(title);
        card.setCount(count);
        card.coverUrl = json.optString("cover", DisplayUtils.getBookCover(bookId));
        card.setRemark(json.optString("intro"));
        card.setExtraInfo(author);
    }

    /**
     * Which cover tags the card shows: the item's default type where it names one (not -1), the
     * view type's flags otherwise.
     */
    public void applyTypes(int defaultType, int viewType) {
        if (card != null) {
            card.coverTag = defaultType != -1 ? defaultType : viewType;
        }
    }

    public ExtendedCard getCard() {
        return card;
    }

    /**
     * What the card shows; a change of its title shows in the row.
     */
    public ExtendedCard getDisplayInfo() {
        return card;
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getAction() {
        return action;
    }

    public long getAlternateId() {
        return alternateId;
    }

    public long getOriginId() {
        return originId;
    }

    public long getOrigin() {
        return originId;
    }

    public int getJumpType() {
        return jumpType;
    }

    public int getStyle() {
        return style;
    }

    public JSONObject getStatParams() {
        return statParams;
    }

    public void setOriginalPrice(String price) {
        originalPrice = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setDiscountPrice(String price) {
        discountPrice = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }
}
