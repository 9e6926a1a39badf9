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
    private String mAlg;
    protected String mStatParamString;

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
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            mAlg = stat.optString("alg");
        }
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

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getAlg() {
        return mAlg;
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
