package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.activity.ReaderBaseActivity;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.model.CardBean;
import com.qq.reader.module.bookstore.qnative.card.model.DetailCard;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.RichTextItem;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.bookstore.qnative.card.model.TwoTextItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.secondpage.view.HorSingleBookVoteView;
import com.qq.reader.module.feed.util.FeedStatusFlags;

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
    /** FeedStatusFlags bits of the book: finished, discount, month free ... */
    private int mStatusFlags;
    /** the two tags a second page's book row shows */
    private String mPrimaryTag;
    private String mSecondaryTag;
    /** a subscription (a column one follows) rather than a book, and its subscribers */
    private boolean mSubscription;
    private int mSubscriberCount;
    private double mScore;
    /** 0: primary tag plus popularity, 1: both tags */
    private int mCardType;
    /** the tag and the line under it of a column's book */
    private String mTagText;
    private String mSubText;
    /** the readers of the book */
    public int popularity;
    /** what a book view of a card shows of this book; made by initViewModel */
    protected CardBean card;
    /** the count that a joined line shows (readers) */
    protected int kind;
    /** the praises ("集赞") the book got, whether this reader gave one, and whether the reader collects them */
    private int mPraiseCount;
    private boolean mPraised;
    /** the layout a card shows the book in; getCard makes its model */
    private int mItemType;
    protected boolean jzUser;

    public BookItem() {
    }

    @Override
    public void parseData(JSONObject json) {
        mBookId = json.optLong("bid", json.optLong("bookId"));
        mTitle = json.optString("title");
        mSubTitle = json.optString("subtitle");
        mIntro = json.optString("intro");
        mAuthor = json.optString("author");
        mCoverUrl = json.optString("cover", DisplayUtils.getCoverUrl(mBookId));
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
        mStatusFlags = FeedStatusFlags.parseFlags(json);
        mPrimaryTag = json.optString("primaryTag");
        mSecondaryTag = json.optString("secondaryTag");
        mSubscription = json.optBoolean("subscription");
        mSubscriberCount = json.optInt("subscriberCount");
        mScore = json.optDouble("score", 0);
        mCardType = json.optInt("cardType");
        mTagText = json.optString("tag");
        mSubText = json.optString("subText");
        popularity = json.optInt("popularity");
        mPraiseCount = json.optInt("jzcount");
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

    /** The book's category; its sub-category (setThirdCat), when it has one, is the one shown. */
    public void setSecondCat(String category) {
        this.mCategoryName = category;
    }

    public void setThirdCat(String category) {
        if (!TextUtils.isEmpty(category)) {
            this.mCategoryName = category;
        }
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

    public String getPrimaryTag() {
        return mPrimaryTag;
    }

    public String getSecondaryTag() {
        return mSecondaryTag;
    }

    public boolean isSubscriptionType() {
        return mSubscription;
    }

    public int getSubscriberCount() {
        return mSubscriberCount;
    }

    public double getScore() {
        return mScore;
    }

    public int getCardType() {
        return mCardType;
    }

    public String getTagText() {
        return mTagText;
    }

    public String getSubText() {
        return mSubText;
    }

    /**
     * Makes the single-book model of a card style: cover and its tag (only the tags canShowTag
     * lets through), name, intro, category beside the name, and a bottom line of the author with
     * the reader count on its right (bottom type 2, which the single-book bottom shows whatever
     * the card's style).
     */
    public void initViewModel(int style, int canShowTag) {
        ExtendedCard card = new ExtendedCard(String.valueOf(mBookId));
        fillCover(card, canShowTag);
        card.setRemark(mIntro);
        card.setExtraInfo(mCategoryName);
        String count = popularity > 0 ? countTransform(popularity) : null;
        card.item = new RichTextItem(count, mAuthor, 2);
        this.card = card;
    }

    /**
     * Makes the model of a book in a row or grid of a list card: cover, tag and name on
     * nameLines lines (1 or 2), with the price below when the book is discounted (original price
     * struck through), else the author.
     */
    public void initViewModel(int style, int nameLines, int canShowTag) {
        ListCard card = new ListCard(String.valueOf(mBookId));
        fillCover(card, canShowTag);
        card.level = nameLines;
        if (!TextUtils.isEmpty(mDiscountPrice)) {
            card.item = new TwoTextItem(mOriginalPrice, mDiscountPrice, 102);
        } else {
            card.item = new TextItem(mAuthor, 101);
        }
        this.card = card;
    }

    /**
     * Makes the model of a ranked book: cover, tag, name, the intro as its subtitle and its place
     * in the list (from 0).
     */
    public void bindPosition(int position, int canShowTag) {
        DetailCard card = new DetailCard(String.valueOf(mBookId));
        fillCover(card, canShowTag);
        card.subtitle = mIntro;
        card.rank = position;
        card.item = new TextItem(mAuthor, 101);
        this.card = card;
    }

    private void fillCover(CardBean card, int canShowTag) {
        card.coverUrl = mCoverUrl;
        card.coverTag = FeedStatusFlags.getStatusTextId(mStatusFlags, canShowTag);
        card.title = mTitle;
    }

    /**
     * Makes the single-book model for the layout tagId and puts the layout's action button on it.
     */
    public void setupActionButton(int tagId, int canShowTag) {
        initViewModel(tagId, canShowTag);
        setupActionButton(tagId);
    }

    /**
     * The action button of the layout tagId; a plain book has none.
     */
    protected void setupActionButton(int tagId) {
    }

    /**
     * Makes the single-book model for the layout cardId and fills in the layout's own texts.
     */
    public void fillCard(int cardId, int canShowTag) {
        initViewModel(cardId, canShowTag);
        fillCard(cardId);
    }

    /**
     * Fills the texts of the layout cardId into the model; a plain book keeps those initViewModel
     * made.
     */
    protected void fillCard(int cardId) {
    }

    /**
     * The layout (tag) a card shows the book in, with its action button: 8, a free claim.
     */
    public void setItemType(int itemType) {
        this.mItemType = itemType;
        this.card = null;
    }

    /**
     * The model of the book for its layout (setItemType), made on first use.
     */
    public CardBean getCard() {
        if (card == null) {
            setupActionButton(mItemType, FeedStatusFlags.allFlags);
        }
        return card;
    }

    /**
     * Makes the model of the book for a row of a second page's card; layoutStyle 0 is a book with
     * a vote button (HorSingleBookVoteView): id, name and cover.
     */
    public void applyLayoutStyle(int layoutStyle) {
        CardBean model = new HorSingleBookVoteView.VoteItem() {
        };
        model.setCardId(String.valueOf(mBookId));
        fillCover(model, FeedStatusFlags.allFlags);
        this.card = model;
    }

    public int getPraiseCount() {
        return mPraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.mPraiseCount = praiseCount;
    }

    /**
     * What the praise button shows of the count: 12345 gives "1.2万".
     */
    public String getPraiseLabel() {
        return countTransform(mPraiseCount);
    }

    public boolean isPraised() {
        return mPraised;
    }

    public void setPraised(boolean praised) {
        this.mPraised = praised;
    }

    /**
     * Asks the reader to log in, on the screen the listener belongs to.
     */
    public void requestLogin(EventListener listener) {
        Activity activity = listener != null ? listener.getFromActivity() : null;
        if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).startLogin();
        }
    }

    /**
     * The line a card shows under the book's name.
     */
    public String getSummary() {
        return mIntro;
    }

    /**
     * The model the last initViewModel or bindPosition made; null before.
     */
    public CardBean getViewModel() {
        return card;
    }

    /**
     * A tap on the book opens its detail page through the book's qurl.
     */
    public void handleClick(EventListener listener) {
        try {
            URLCenter.excuteURL(listener.getFromActivity(), "uniteqqgreader://nativepage/book/detail?bid=" + mBookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
