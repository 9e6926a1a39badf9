package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A book entry of a card: id, title, author, cover and the stat fields the server sends with it.
 */
public class BookItem extends CardItem {

    private long mBookId;
    private String mTitle;
    private String mSubTitle;
    private String mIntro;
    private String mAuthor;
    private String mCoverUrl;
    private String mCategoryName;
    private String mUpdateTime;
    private String mOriginalPrice;
    private String mDiscountPrice;
    /** 2: free with the monthly membership */
    private int mFreeType;
    private int mListenDuration;
    private String mAnchor;
    /** 0: still being written, else finished */
    private int mFinishState;
    private String mLatestChapter;
    /** what the extra line shows: "mark", "lastChapter" or "updateDate" */
    private String mExtraInfoType;
    private String mExtraInfoValue;
    /** what the count is of: "favor" or "follow" */
    private String mCountType;
    private String mCountValue;
    private String mStatValue;
    private String mStatSuffix;

    public BookItem() {
    }

    @Override
    public void parseData(JSONObject json) {
        mBookId = json.optLong("bid", json.optLong("bookId"));
        mTitle = json.optString("title");
        mSubTitle = json.optString("subtitle");
        mIntro = json.optString("intro");
        mAuthor = json.optString("author");
        mCoverUrl = json.optString("cover");
        mCategoryName = json.optString("categoryName");
        mUpdateTime = json.optString("updateTime");
        mOriginalPrice = json.optString("originalPrice");
        mDiscountPrice = json.optString("discountPrice");
        mFreeType = json.optInt("free");
        mListenDuration = json.optInt("listenDuration");
        mAnchor = json.optString("anchor");
        mFinishState = json.optInt("finished");
        mLatestChapter = json.optString("lastChapterName");
        JSONObject extra = json.optJSONObject("extInfo");
        if (extra != null) {
            mExtraInfoType = extra.optString("type");
            mExtraInfoValue = extra.optString("value");
        }
        mCountType = json.optString("countType");
        mCountValue = json.optString("count");
        mStatValue = json.optString("statValue");
        mStatSuffix = json.optString("statSuffix");
        parseStatParams(json);
    }

    public long getBookId() {
        return mBookId;
    }

    public void setBookId(long bookId) {
        this.mBookId = bookId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getBookName() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getIntro() {
        return mIntro;
    }

    public void setIntro(String intro) {
        this.mIntro = intro;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public String getDiscountPrice() {
        return mDiscountPrice;
    }

    public int getFreeType() {
        return mFreeType;
    }

    public int getListenDuration() {
        return mListenDuration;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public int getFinishState() {
        return mFinishState;
    }

    public String getLatestChapter() {
        return mLatestChapter;
    }

    public String getExtraInfoType() {
        return mExtraInfoType;
    }

    public String getExtraInfoValue() {
        return mExtraInfoValue;
    }

    public String getCountType() {
        return mCountType;
    }

    public String getCountValue() {
        return mCountValue;
    }

    public String getStatValue() {
        return mStatValue;
    }

    public String getStatSuffix() {
        return mStatSuffix;
    }

    /**
     * Counts shown in the store: 12345 gives "1.2万", 123456789 gives "1.2亿"; below 10,000 the
     * number itself.
     */
    public static String countTransform(long count) {
        if (count >= 100000000L) {
            return String.format(java.util.Locale.CHINA, "%.1f亿", count / 100000000.0);
        }
        if (count >= 10000L) {
            return String.format(java.util.Locale.CHINA, "%.1f万", count / 10000.0);
        }
        return String.valueOf(count);
    }
}
