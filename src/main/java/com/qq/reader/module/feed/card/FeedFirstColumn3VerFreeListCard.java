/*
 * Card that shows three free books at a time from a "bookList" in the JSON "content" object, with
 * a title, optional push name and optional "more" link. parseData keeps the books and names in
 * fields, attachView fills three book views starting at mShownIndex and wrapping round the list,
 * and change moves the start forward by three for the next attach. Each attach reports column
 * exposure, each shown book's exposure, and one combined exposure event built from mShownItems.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleFreeBookInfo;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.ChangeableCard;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstColumn3VerFreeListCard extends FeedMultiClickBaseCard implements ChangeableCard {
    private CardTitle cardTitle;
    private TextView columnDes;
    /**
     * Index of the first book shown; change advances it and attachView resets it to 0 if it is
     * past the end.
     */
    private int mShownIndex;
    private String mTitle;
    private ArrayList<JSONObject> jsonObjectArrayList = new ArrayList();
    private ArrayList<String> mPushNames = new ArrayList();
    private ArrayList<BookItem> mBookItems = new ArrayList();
    private boolean mAttached = false;
    private int mCurPushNameIndex = 0;
    /**
     * Books bound on the last attach, in slot order; statAlgExpore reads them.
     */
    private List<BookItem> mShownItems = new ArrayList();

    protected boolean parseData(JSONObject json) throws Exception {
        boolean z = false;
        if (json != null) {
            JSONObject content = json.optJSONObject("content");
            if (content != null) {
                // Fields are only read from the nested "content" object; a missing one makes the
                // card report no data.
                this.mTitle = content.optString("title");
                this.mQURL = content.optString("qurl");
                this.mCardStatInfo = new ClassStatInfo(content.optString("cid"));
                JSONArray pushNameArr = content.optJSONArray("pushName");
                // A new non-empty list replaces the names from an earlier parse.
                if (pushNameArr != null && pushNameArr.length() > 0) {
                    this.mPushNames.clear();
                    for (int i = 0; i < pushNameArr.length(); i++) {
                        this.mPushNames.add(pushNameArr.getString(i));
                    }
                }
                JSONArray bookListArr = content.optJSONArray("bookList");
                if (bookListArr != null) {
                    int length = bookListArr.length();
                    if (length > 0) {
                        // A non-empty "bookList" replaces the earlier books; an empty or missing
                        // one keeps them, and the check below then counts the old list.
                        if (this.mBookItems.size() > 0) {
                            this.mBookItems.clear();
                        }
                        for (int j = 0; j < length; j++) {
                            JSONObject itemObj = bookListArr.getJSONObject(j);
                            BookItem addItem = new BookItem();
                            addItem.parseData(itemObj);
                            this.mBookItems.add(addItem);
                        }
                    }
                }
                // Three books are needed because attachView always fills three slots.
                if (this.mBookItems != null && this.mBookItems.size() >= 3) {
                    z = true;
                }
                return z;
            }
        }
        return false;
    }

    protected ArrayList<View> getViews() {
        ArrayList<View> views = new ArrayList();
        // Returns the container's children only when jsonObjectArrayList has entries, and an empty
        // list otherwise.
        if (this.jsonObjectArrayList.size() > 0) {
            ViewGroup viewContainer = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), R.id.view_container);
            int childCount = viewContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                views.add(viewContainer.getChildAt(i));
            }
        }
        return views;
    }

    public FeedFirstColumn3VerFreeListCard(BaseNativePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    public void attachView() {
        statColumnExposure();
        this.mAttached = true;
        this.cardTitle = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        // Only the push name at mCurPushNameIndex is shown; with no names the subtitle is empty.
        if (this.mPushNames.size() > 0) {
            this.cardTitle.setCardTitle(0, this.mTitle, (String) this.mPushNames.get(this.mCurPushNameIndex), null);
        } else {
            this.cardTitle.setCardTitle(0, this.mTitle, "", null);
        }
        List<SingleFreeBookInfo> bookItems = new ArrayList();
        bookItems.add((SingleFreeBookInfo) ViewHolderUtils.findCachedView(getCardRootView(), R.id.body_layout_1));
        bookItems.add((SingleFreeBookInfo) ViewHolderUtils.findCachedView(getCardRootView(), R.id.body_layout_2));
        bookItems.add((SingleFreeBookInfo) ViewHolderUtils.findCachedView(getCardRootView(), R.id.body_layout_3));
        this.mShownItems.clear();
        // Guards against a shorter book list after a re-parse, since mShownIndex may point past
        // its end.
        if (this.mShownIndex >= this.mBookItems.size()) {
            this.mShownIndex = 0;
        }
        // Slots take consecutive books and wrap to 0, e.g. 5 books from index 3 show books 3, 4
        // and 0.
        int showIndex = this.mShownIndex;
        for (int i = 0; i < 3; i++) {
            final SingleFreeBookInfo bookInfo = bookItems.get(i);
            // A missing slot view is skipped without moving showIndex, so the next slot takes that
            // book.
            if (bookInfo != null) {
                final BookItem book = (BookItem) this.mBookItems.get(showIndex);
                bookInfo.setBookInfo(book);
                statItemExposure("bid", String.valueOf(book.getBookId()), i);
                final int position = i;
                bookInfo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FeedFirstColumn3VerFreeListCard.this.goToDetail(book, position);
                        StatProxy.onClick(v);
                    }
                });
                this.mShownItems.add(book);
                showIndex++;
                if (showIndex >= this.mBookItems.size()) {
                    showIndex = 0;
                }
            }
        }
        View moreView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        if (moreView != null) {
            // The "more" view is hidden without a "qurl"; with one it reports a "jump" click and
            // opens it.
            if (TextUtils.isEmpty(this.mQURL)) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            FeedFirstColumn3VerFreeListCard.this.statItemClick("jump", null, -1);
                            URLCenter.excuteURL(FeedFirstColumn3VerFreeListCard.this.getEvnetListener().getFromActivity(), FeedFirstColumn3VerFreeListCard.this.mQURL, null);
                        } catch (Exception e) {
                            Logger.w("FeedFirstColumn3VerFreeListCard", e.getMessage());
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
        }
        // Runs after all slots are bound so the event lists every book in mShownItems.
        statAlgExpore();
    }

    // Reports the shown books as "bid:1|alg|" entries joined by commas.
    private void statAlgExpore() {
        int len = this.mShownItems.size();
        StringBuilder expores = new StringBuilder();
        for (int i = 0; i < len; i++) {
            BookItem item = (BookItem) this.mShownItems.get(i);
            long bid = item.getBookId();
            String alg = item.getAlg();
            if (i == 0) {
                // Two books 11 and 22 with algorithms a and b give "11:1|a|,22:1|b|".
                expores.append(bid).append(":").append(1).append("|").append(alg).append("|");
            } else {
                expores.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }
        HashMap<String, String> map = new HashMap();
        map.put("event_feed_exposure", expores.toString());
        StatisticsManager.getInstance().commit("event_feed_exposure", map);
    }

    /**
     * Moves to the next group of three and starts over once past the end, e.g. 5 books go 0, 3, 0;
     * it takes effect on the next attachView.
     */
    public void change() {
        this.mShownIndex += 3;
        if (this.mShownIndex >= this.mBookItems.size()) {
            this.mShownIndex = 0;
        }
    }

    public boolean swipeEnable() {
        return false;
    }

    protected void doClick(View v) {
    }

    public int getResLayoutId() {
        return R.layout.feed_column_3ver_list_free_card_layout;
    }

    /**
     * The click is reported before opening the detail page; an exception in either step is logged
     * and the rest skipped.
     */
    private void goToDetail(BookItem book, int position) {
        try {
            statItemClick("bid", String.valueOf(book.getBookId()), position);
            JumpUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), book.mStatParamString, (Bundle) null, (JumpActivityParameter) null);
        } catch (Exception e) {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }
}
