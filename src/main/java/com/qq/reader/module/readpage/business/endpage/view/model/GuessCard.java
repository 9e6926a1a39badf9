/*
 * Model behind GuessCardHolder. It has a fixed type 3 and title, and alignment flags that the
 * holder reads for padding, title visibility and corner rounding. getDisplayType derives the cover
 * tag category from the exclusive, read-state, price and free-count fields. reportExposure logs
 * two statistics once per item.
 */
package com.qq.reader.module.readpage.business.endpage.view.model;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;

import java.util.HashMap;
import java.util.Map;

public class GuessCard extends CardItem {
    private String headline;
    private String category;
    private String tag;
    private String tag2;
    /**
     * Both flags false marks a middle cell: no padding and square corners.
     */
    private boolean alignLeft = false;
    private boolean alignRight = false;
    private String priceText;
    private String bookId;
    private boolean exclusive;
    private boolean limited = false;
    private int displayType = 0;
    private int readState;
    /**
     * Defaults to 100, so display type 3 needs an explicit setFreeCount(0).
     */
    private int freeCount = 100;
    private String label;
    private String source;
    private String priceType;
    private String algorithm;

    public GuessCard(Context context) {
        super(context);

        this.type = 3;
        this.title = "猜你也想读";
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

    public void setAlignLeft(boolean alignLeft) {
        this.alignLeft = alignLeft;
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public boolean isAlignLeft() {
        return alignLeft;
    }

    public boolean isAlignRight() {
        return alignRight;
    }

    public String getBookId() {
        return bookId;
    }

    public int getReadState() {
        return readState;
    }

    /**
     * Same priority order as ExclusiveCard, with limited as a plain boolean. For example, a card
     * whose only change is setFreeCount(0) returns 3, and tagIcon maps that to 12. A card matching
     * nothing returns the stored value, which starts at 0 and gives no tag.
     */
    public int getDisplayType() {
        if (isExclusive()) {
            setDisplayType(1);
        } else if (getReadState() == 1) {
            setDisplayType(2);
        } else if (getReadState() == 2) {
            setDisplayType(4);
        } else if ((!TextUtils.isEmpty(getPriceType()) && getPriceType().equals("1")) || isLimited()) {
            setDisplayType(5);
        } else if (getFreeCount() == 0) {
            setDisplayType(3);
        }
        return displayType;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public boolean isLimited() {
        return limited;
    }

    public void reportExposure() {
        if (!getReported()) {
            Map<String, String> map = new HashMap();
            map.put("bid", getBookId());
            map.put("origin2", String.valueOf(getOrigin()));
            RDM.stat("event_Z585", map, ReaderApplication.getApplicationImp());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("alg", this.getAlgorithm());
            // Concatenating with "" sends the text "null" when no book id was set.
            hashMap.put("bid", this.getBookId() + "");
            StatisticsManager.getInstance().report("1", hashMap, 116, true);

            this.setReported(true);
        }
    }
}
