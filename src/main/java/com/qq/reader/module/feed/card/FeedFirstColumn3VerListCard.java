/*
 * Shows three books at a time from a parsed list in a vertical card and rotates to the next three
 * on change or refresh. parseData fills the title, subtitle names, the "more" link and the
 * BookItem list from JSON, and picks a random start index. attachView fills the three item views
 * from that index, wrapping to the start of the list, and wires each view to the book detail page.
 * It then reports the shown items and the card to the statistics channels. change and refresh only
 * move mShownIndex, so the new books appear on the next attachView.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.ChangeableCard;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 三本书竖排展示的card，支持换一换
 */
public class FeedFirstColumn3VerListCard extends FeedMultiClickBaseCard implements ChangeableCard {
    /**
     * Passed to the superclass constructor by the level-based constructor.
     */
    private static final String TAG = "Column3VerListCard";

    /**
     * Position in mBookItems of the first of the three shown books. parseData sets it at random,
     * change advances it, and attachView and cardExposure both read it.
     */
    private int mShownIndex;
    /**
     * Only secondLevelStyle is read, by getCategoryType. Both stay 0 when the card is built with
     * the String constructor.
     */
    private int firstLevelStyle, secondLevelStyle;//记下一、二级标签
    private String mTitle;
    private String titleMoreStr;
    /**
     * getViews returns child views only when this list is non-empty.
     */
    private ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<JSONObject>();
    /**
     * Only the first name is used, as the card subtitle.
     */
    private ArrayList<String> mPushNames = new ArrayList<String>();
    /**
     * Full list from the last parseData whose bookList was non-empty. Three books are shown from
     * it, starting at mShownIndex.
     */
    private ArrayList<BookItem> mBookItems = new ArrayList<BookItem>();
    /**
     * Books drawn by the latest attachView, in slot order. statAlgExpore reads this list.
     */
    private List<BookItem> mShownItems = new ArrayList<BookItem>();


    public FeedFirstColumn3VerListCard(BaseNativePage bindPage, int firstLevel, int secondLevel) {
        super(bindPage, TAG);
        firstLevelStyle = firstLevel;
        secondLevelStyle = secondLevel;
    }

    /**
     * The level fields stay 0, so getCategoryType falls to its default of 43.
     */
    public FeedFirstColumn3VerListCard(BaseNativePage bindPage, String s) {
        super(bindPage, s);
    }

    @Override
    public boolean swipeEnable() {
        return false;
    }

    @Override
    public void attachView() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);

        cardTitle.setTitle(mTitle);
        // With no push names, setSubTitle is not called and the title keeps whatever subtitle it
        // already had.
        if (mPushNames.size() > 0) {
            cardTitle.setSubTitle(mPushNames.get(0));
        }

        List<SingleBookItemView> displayableBookViews = new ArrayList<>();
        final SingleBookItemView singleBookItemView1 = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content1);
        final SingleBookItemView singleBookItemView2 = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content2);
        final SingleBookItemView singleBookItemView3 = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.single_book_content3);
        displayableBookViews.add(singleBookItemView1);
        displayableBookViews.add(singleBookItemView2);
        displayableBookViews.add(singleBookItemView3);

        // Cleared so that statAlgExpore reports only the books drawn in this pass.
        mShownItems.clear();

        // Walks a wrapping window of three. For example, with 5 books and mShownIndex 4, the slots
        // show books 4, 0 and 1.
        int index = mShownIndex;
        // 默认只填充前三个
        for (int i = 0; i < 3; i++) {
            final SingleBookItemView bookItemView = displayableBookViews.get(i);
            // A missing slot view is skipped without advancing index, so the next slot takes this
            // book.
            if (bookItemView == null) continue;
            final BookItem item = mBookItems.get(index);
            bookItemView.setViewData((ExtendedCard) item.getViewModel());
            // The slot position is copied into a final local so the click listener can pass it to
            // goToDetail for click statistics.
            final int forIndex = i;
            bookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDetail(item, forIndex);
                    StatProxy.onClick(v);
                }
            });
            mShownItems.add(item);
            index++;
            if (index >= mBookItems.size()) {
                index = 0;
            }

        }

        // The "more" part is shown only when both the qurl and the topDesc text are non-empty.
        if (TextUtils.isEmpty(mQURL) || TextUtils.isEmpty(titleMoreStr)) {
            cardTitle.setRightPartVisibility(View.GONE);
        } else {
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightText(titleMoreStr);
            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The click is reported before navigating. Any exception from either step
                        // is logged as a warning, and StatProxy still records the click.
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL, null);
                    } catch (Exception e) {
                        Logger.w("FeedFirestColumn3VerListCard", e.getMessage());
                    }
                    StatProxy.onClick(v);
                }
            });
        }
        // Both exposure reports run on every attach.
        statAlgExpore();
        cardExposure();
    }


    @Override
    public void cardExposure() {
        try {
            // If the bound page is not a FeedSubtabPage, the cast throws, the catch below prints
            // it, and nothing is reported.
            FeedSubtabPage feedSubtabPage = (FeedSubtabPage) getBindPage();
            if (feedSubtabPage != null && feedSubtabPage.isVisible()) {
                statColumnExposure();
                // Uses the same wrap as attachView, here through modulo. For example, with 7 books
                // starting at 6, it reports books 6, 0 and 1.
                int shownItemIndex = mShownIndex;
                int bookItemsSize = mBookItems.size();
                for (int i = 0; i < 3; i++) {
                    statItemExposure("bid", String.valueOf(mBookItems.get(shownItemIndex).getBookId()), i);
                    shownItemIndex = (shownItemIndex + 1) % bookItemsSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // Refresh only rotates the index; the views change on the next attachView.
        change();
    }

    @Override
    public void change() {
        // Wraps by modulo instead of resetting. For example, with 7 books at index 5, (5+3)%7 = 1,
        // so books 1, 2 and 3 show next.
        mShownIndex = (mShownIndex + 3) % (mBookItems.size());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return false;
        }

        // The same cid is used for the column id and for the card stat info.
        setColumnId(jsonObject.optString("cid"));
        mTitle = jsonObject.optString("title");
        titleMoreStr = jsonObject.optString("topDesc");
        mQURL = jsonObject.optString("qurl");
        mCardStatInfo = new ClassStatInfo(jsonObject.optString("cid"));


        JSONArray pushNamesJsonArray = jsonObject.optJSONArray("pushName");
        // Names are replaced only when a non-empty pushName array is present; otherwise the
        // earlier names are kept.
        if (pushNamesJsonArray != null && pushNamesJsonArray.length() > 0) {
            mPushNames.clear();
            int namesJsonArrayLength = pushNamesJsonArray.length();
            for (int i = 0; i < namesJsonArrayLength; i++) {
                mPushNames.add(pushNamesJsonArray.getString(i));
            }
        }

        JSONArray bookJsonList = jsonObject.optJSONArray("bookList");
        if (bookJsonList != null) {
            int bookCount = bookJsonList.length();
            if (bookCount > 0) {
                // Books are replaced only when bookList is present and non-empty; otherwise the
                // earlier list stays.
                if (mBookItems.size() > 0)
                    mBookItems.clear();
                for (int i = 0; i < bookCount; i++) {
                    JSONObject bookJson = bookJsonList.getJSONObject(i);
                    BookItem bookItem = new BookItem();
                    bookItem.parseData(bookJson);
                    // The exclude flags come from the card-level JSON, not from bookJson, so every
                    // book gets the same flags.
                    bookItem.initViewModel(getCategoryType(), parseExcludeTag(jsonObject));
                    mBookItems.add(bookItem);
                }
            }
        }

        int len = mBookItems.size();
        // A random start makes each parse open the card at a different book.
        mShownIndex = len > 0 ? new Random().nextInt(len) : 0;
        // The card is accepted only with at least three books, one for each slot.
        return mBookItems != null && mBookItems.size() >= 3;
    }

    @Override
    public int getCategoryType() {
        // 43 is kept for any secondLevelStyle not listed below, including the default 0.
        int categoryType = 43;
        switch (secondLevelStyle) {
            case 2:
                categoryType = 42;
                break;
            case 1:
                categoryType = 44;
                break;
            case 3:
                categoryType = 4;
                break;
            case 6:
                categoryType = 6;
                break;
            case 5:
                categoryType = 9;
                break;
        }
        return categoryType;
    }


    protected int parseExcludeTag(JSONObject jsonObject) {
        // Starts with all flags set and clears one bit per known excludeSup code: 0 clears 8, 1
        // clears 4 and 2 clears 1. Other codes are ignored and duplicates change nothing; for
        // example, [0,2] gives allFlags & ~9.
        int statusFlags = FeedStatusFlags.allFlags;
        JSONArray jsonArray = jsonObject.optJSONArray("excludeSup");
        if (jsonArray != null) {
            int len = jsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    switch (jsonArray.optInt(i)) {
                        case 0:
                            statusFlags &= ~8;
                            break;
                        case 1:
                            statusFlags &= ~4;
                            break;
                        case 2:
                            statusFlags &= ~1;
                            break;
                    }
                }
            }
        }
        return statusFlags;
    }

    @Override
    protected ArrayList<View> getViews() {
        ArrayList<View> views = new ArrayList<View>();
        // The views are collected from view_container only when jsonObjectArrayList has entries.
        if (jsonObjectArrayList.size() > 0) {
            ViewGroup viewGroup = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), R.id.view_container);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                views.add((View) viewGroup.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Book and "more" clicks are handled by the listeners set in attachView.
     */
    @Override
    protected void doClick(View v) {
    }


    /**
     * Builds one "bid:1|alg|" entry per shown book, joined by commas, for example
     * "11:1|a|,12:1|b|". It is sent as the event_feed_exposure event under the same key.
     */
    private void statAlgExpore() {
        int len = mShownItems.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            BookItem item = mShownItems.get(i);
            long bid = item.getBookId();
            String alg = item.getAlg();
            if (i == 0) {
                sb.append(bid).append(":")
                        .append(1).append("|").append(alg).append("|");
            } else {
                sb.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event_feed_exposure", sb.toString());
        StatisticsManager.getInstance().onEvent("event_feed_exposure", map);
    }


    /**
     * The click stat is sent first. If opening the detail page throws, the error is logged and no
     * navigation happens.
     */
    private void goToDetail(BookItem item, int index) {
        try {
            statItemClick("bid", String.valueOf(item.getBookId()), index);
            JumpUtil.goBookDetail(getEvnetListener().getFromActivity(),
                    String.valueOf(item.getBookId()), item.mStatParamString, (Bundle) null, (JumpActivityParameter) null);
        } catch (Exception e) {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }
}
