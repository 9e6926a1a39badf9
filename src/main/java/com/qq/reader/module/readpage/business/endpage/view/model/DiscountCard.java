/*
 * Model for a discount book card. Apart from limited and displayType, its fields have only
 * getters. The protected constructor passes a null context, so instances come only from this
 * package or from subclasses. getDisplayType derives the tag category from the card's flags.
 * reportExposure sends two statistics, once per item.
 */
package com.qq.reader.module.readpage.business.endpage.view.model;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.module.readpage.business.endpage.view.card.CardFactory;

import java.util.HashMap;
import java.util.Map;

public class DiscountCard extends CardItem {
    private String headline;
    private String author;
    private boolean exclusive;
    private String tag1;
    private String tag2;
    private String wordCount;
    private String originalPrice;
    private String discountPrice;
    private float discountRate;
    private String bookId;
    private String category;
    private String algorithm;
    private int displayType;
    private boolean limited;
    private int readState;
    private Boolean freeFlag;
    private String priceType;

    @Override
    public int accept(CardFactory visitor) {
        return visitor.getViewType(this);
    }

    protected DiscountCard() {
        super(null);
    }

    public String getHeadline() {
        return headline;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public String getTag1() {
        return tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public String getWordCount() {
        return wordCount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public String getBookId() {
        return bookId;
    }

    public int getReadState() {
        return readState;
    }

    /**
     * The first match wins: exclusive gives 1, readState 1 gives 2, readState 2 gives 4, priceType
     * "1" or freeFlag gives 5, and a zero discount rate gives 3. The last two cases also set
     * limited as a side effect. For example, a non-exclusive unread card with priceType "1"
     * returns 5 and becomes limited. If nothing matches, the stored value is returned, which
     * starts at 0.
     */
    public int getDisplayType() {
        if (isExclusive()) {
            setDisplayType(1);
        } else if (getReadState() == 1) {
            setDisplayType(2);
        } else if (getReadState() == 2) {
            setDisplayType(4);
        } else if ((!TextUtils.isEmpty(getPriceType()) && getPriceType().equals("1")) || getFreeFlag()) {
            setDisplayType(5);
            setLimited(true);
        } else if (getDiscountRate() == 0) {
            setDisplayType(3);
            setLimited(true);
        }
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public float getDiscountRate() {
        return discountRate;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getCategory() {
        return category;
    }

    public String getPriceType() {
        return priceType;
    }

    public Boolean getFreeFlag() {
        return freeFlag;
    }

    /**
     * Exposure sends bid and origin to one statistic under the key origin2, then alg and bid to a
     * second one.
     */
    public void reportExposure() {
        if (!getReported()) {
            Map<String, String> map = new HashMap();
            map.put("bid", getBookId());
            map.put("origin2", String.valueOf(getOrigin()));
            RDM.stat("event_Z583", map, ReaderApplication.getApplicationImp());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("alg", this.getAlgorithm());
            // Concatenating with "" turns a null book id into the text "null".
            hashMap.put("bid", this.getBookId() + "");
            StatisticsManager.getInstance().report("1", hashMap, 116, true);

            // The flag is set only after both reports, so both are skipped on any later call.
            this.setReported(true);
        }
    }

}
