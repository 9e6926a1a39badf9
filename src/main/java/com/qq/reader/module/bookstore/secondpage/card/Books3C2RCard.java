/*
 * Shows six books in a grid of two rows with three slots each, picked at random from the parsed
 * list or ordered by the page's bids argument. parseData replaces the items only when there are at
 * least six, and draws random indices unless the page arguments carry bids. attachView shows or
 * hides the card and showItems binds the chosen books, while refresh redraws and rebinds. The bids
 * argument is blanked after its first use, so later parses draw at random.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.url.SecondPageUtils;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books3C2RCard extends SecondPageBaseCard {
    /**
     * Slot ids within a row and the two row ids; displayCount multiplies their lengths, 3 × 2 = 6,
     * and showItems looks up a row first, then the slot inside it.
     */
    private static int[] layoutBookIdArray = new int[]{R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3};
    private static int[] layoutLineIdArray = new int[]{R.id.layout_hor_3_book_line_1, R.id.layout_hor_3_book_line_2};

    /**
     * Indices of the shown items from the latest draw, replaced whole on every draw and null until
     * the first one.
     */
    private int[] mRefreshIndex;

    /**
     * Set from SecondPageUtils.areAllItemsValid over the shown books and read by doMoreClick
     * through isDiscountColumn.
     */
    private boolean mShowFreeInfo;

    public Books3C2RCard(BaseNativePage bindPage, String dtype) {
        super(bindPage, dtype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_grid_2x3_ver_book;
    }

    @Override
    public void attachView() {
        List<CardItem> list = getItemList();
        // With fewer than mDispaly items the card is hidden and no statistics are sent.
        if (list.size() >= mDispaly) {
            getCardRootView().setVisibility(View.VISIBLE);
            mDis = System.currentTimeMillis();

            statColumnExposure();

            setTitleView();
            setMoreView();
            showItems(list);
        } else {
            getCardRootView().setVisibility(View.GONE);
        }
    }

    private void showItems(final List<CardItem> list) {
        
        List<BookItem> mRealBookList = new ArrayList<>(displayCount());
        // Drawn indices are used only when there are exactly as many as the grid has slots.
        if (mRefreshIndex != null && displayCount() == this.mRefreshIndex.length) {
            for (int i = 0; i < displayCount(); i++) {
                mRealBookList.add((BookItem)list.get(this.mRefreshIndex[i]));
            }
        } else {
            Bundle bundle = getBindPage().getArguments();
            List<CardItem> orderedList = new ArrayList<>(list);
            if (bundle != null) {
                String bids = bundle.getString("bids");
                if (!TextUtils.isEmpty(bids)) {
                    String[] idBids = bids.split(",");
                    for (int i2 = 0; i2 < idBids.length; i2++) {
                        for (int k = 0; k < list.size(); k++) {
                            BookItem mBook = (BookItem) list.get(k);
                            if (idBids[i2].equals(new StringBuilder().append(mBook.getBookId()).toString())) {
                                orderedList.remove(mBook);
                                orderedList.add(Math.min(i2, orderedList.size()), mBook);
                                break;
                            }
                        }
                    }
                }
                // Clearing bids means the next parseData finds none and draws a random set, and
                // later binds without a draw use the plain list order.
                bundle.putString("bids", "");
            }
            for (int i3 = 0; i3 < displayCount(); i3++) {
                mRealBookList.add((BookItem)orderedList.get(i3));
            }
        }

        mShowFreeInfo = SecondPageUtils.areAllItemsValid(mRealBookList);

        for (int i = 0; i < displayCount(); i++) {
            // Maps the flat position to the grid; e.g. position 4 goes to row 1, the second row,
            // and column 1.
            int lineIndex = i / layoutBookIdArray.length;
            int columnIndex = i % layoutBookIdArray.length;

            View line1View = ViewHolderUtils.findCachedView(getCardRootView(),layoutLineIdArray[lineIndex]);
            FeedHor3BookItemView item = (FeedHor3BookItemView)ViewHolderUtils.findCachedView(line1View,layoutBookIdArray[columnIndex]);

            final BookItem2 mBookItem = (BookItem2)mRealBookList.get(i);
            item.setViewData((ListCard)mBookItem.getViewModel());

            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	mBookItem.handleClick(getEvnetListener());
                    statItemClick("bid", String.valueOf(mBookItem.getBookId()), position);
                    StatProxy.onClick(v);
                }
            });

            exposureStatics(mBookItem.getBookId() + "", i);
        }

    }

    @Override
    protected void doMoreClick() {
        if (isDiscountColumn()) {
            // The category type is stored back into mMoreQUrl before the base card handles the
            // click.
            mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
        }
        super.doMoreClick();
    }

    private boolean isDiscountColumn() {
        return mShowFreeInfo;
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);

        JSONArray mArray = jsonObject.optJSONArray("list");
        int mSize = 0;
        // Items are replaced only when the list holds at least six books; otherwise the old items
        // stay, and the result comes from isShowColumn either way.
        if (mArray != null && (mSize = mArray.length()) > 0 && mSize >= displayCount()) {
            if (getItemList() != null) {
                getItemList().clear();
            }
            for (int i = 0; i < mSize; i++) {
                JSONObject book = mArray.getJSONObject(i);
                BookItem2 mBook = new BookItem2();
                // The source book id is set before the item parses its own data.
                mBook.setFromBid(mFromBid);
                mBook.parseData(book);
                mBook.initViewModel(5, 
                		SecondPageUtils.isItemValid(mBook) ? 2 : 1,
                                mBookCoverType);
                addItem(mBook);
            }
            Bundle bundle = getBindPage().getArguments();
            // A random draw happens when there are no page arguments or no bids; with bids,
            // showItems orders the books by them.
            String currentBids = bundle != null ? bundle.getString("bids") : null;
            if (TextUtils.isEmpty(currentBids)) {
                initRandomItem(true);
            }
        }
        return isShowColumn();
    }

    @Override
    protected int displayCount() {
        return layoutBookIdArray.length * layoutLineIdArray.length;
    }

    public void refresh() {
        // Drawing a new random selection makes the next bind show a fresh set of items.
        initRandomItem(false);
        if (getCardRootView() != null) {
            attachView();
        }
    }

    /**
     * Each draw picks from the whole item list rather than only the unshown books, so a refresh
     * may show some of the same books again.
     */
    private void initRandomItem(boolean checkExpired) {
        int size = getItemList().size();
        if (size != 0) {
            this.mRefreshIndex = getRandomListIndex(displayCount(), size, (checkExpired && isExpired()));
        }
    }

    /**
     * Exposure statistics for this card are keyed by book id.
     */
    private void exposureStatics(String bid, int position) {
        statItemExposure("bid", bid, position);
    }

    private Map<String, String> getClickStatics(String bid, int position) {
        Map<String, String> statParams = new HashMap<String, String>();
        statParams.put("did", "" + bid);
        statParams.put("dt", "bid");
        statParams.put("pos", "" + position);
        return statParams;
    }
}
