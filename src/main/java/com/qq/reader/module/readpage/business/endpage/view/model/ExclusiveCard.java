/*
 * Model behind ExclusiveCardHolder. The constructor fixes type 4 and the card title. Setters store
 * the book data, with the word count kept already formatted. getDisplayType picks the tag category
 * from the card's flags, and reportExposure logs one statistic per item.
 */
package com.qq.reader.module.readpage.business.endpage.view.model;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;

import java.util.HashMap;
import java.util.Map;

public class ExclusiveCard extends CardItem {
    private String headline;
    private String author;
    private boolean exclusive;
    private String tag1;
    private String tag2;
    private String wordCount;
    private boolean priced;
    private String originalPrice;
    private String discountPrice;
    private String bookId;
    private int displayType;
    private String source;
    private String label;
    private String priceType;
    private Boolean limited;
    private int readState;
    /**
     * Defaults to 100, so the holder's "free" branch and display type 3 only apply after an
     * explicit setFreeCount(0).
     */
    private int freeCount = 100;

    public ExclusiveCard(Context context) {
        super(context);
        this.type = 4;
        this.title = "独家首发";
    }

    @Override
    public int accept(CardFactory visitor) {
        return visitor.getViewType(this);
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag) {
        this.tag1 = tag;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        // The raw count is parsed and divided by ten thousand with integer division, so "123456"
        // is stored as "12万字" and anything under 10000 as "0万字". Input that is not a number throws
        // NumberFormatException.
        long words = Long.valueOf(wordCount) / 10000;
        this.wordCount = Long.toString(words) + "万字";

    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isPriced() {
        return priced;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * The first match wins, so a card that is both exclusive and limited gets 1, and readState 2
     * beats priceType "1". Unlike DiscountCard, this does not change limited. Type 3 depends on
     * freeCount being 0, not on a discount rate.
     */
    public int getDisplayType() {
        if (isExclusive()) {
            setDisplayType(1);
        } else if (getReadState() == 1) {
            setDisplayType(2);
        } else if (getReadState() == 2) {
            setDisplayType(4);
        } else if ((!TextUtils.isEmpty(getPriceType()) && getPriceType().equals("1")) || getLimited()) {
            setDisplayType(5);
        } else if (getFreeCount() == 0) {
            setDisplayType(3);
        }
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public Boolean getLimited() {
        return limited;
    }

    public void setLimited(Boolean limited) {
        this.limited = limited;
    }

    /**
     * Only bid and origin are sent, with the key origin; other cards use origin2.
     */
    public void reportExposure() {
        if (!getReported()) {
            Map<String, String> map = new HashMap();
            map.put("bid", getBookId());
            map.put("origin", String.valueOf(getOrigin()));
            RDM.stat("event_Z581", map, ReaderApplication.getApplicationImp());
            this.setReported(true);
        }
    }
}
