/*
 * Renders a feed card with one large book at the top and four smaller books below it, each bound
 * from a parsed BookItem2. The base card supplies the item list, the display count mDispaly and
 * the index mapping showRandomIndexList. Both showItems and itemsExposure walk that same mapping,
 * so clicks and exposures report the same books at the same positions. Before each click or
 * exposure stat, setColumnId may swap the shared mCardStatInfo class name for the item's own
 * origin, and the previous name is put back afterwards.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

/**
 * @说明:图书卡片 顶部1本单书+4个横向图书
 */
public class Feed1PlusHor4BookCard extends FeedCommonBaseCard {
    private static final String TAG = "1PlusHor4BookCard";
    /**
     * View ids of the five slots in display order. Index 0 is the top single book, and the array's
     * length also sets the minimum item count.
     */
    private int[] layoutBookIdArray;

    /**
     * Returned by isRandomStartPos. Only the four-argument constructor can set it, and the
     * three-argument one leaves it false.
     */
    private boolean isNeedRandomStart = false;

    public Feed1PlusHor4BookCard(BaseNativePage nativePage, int pos, int total) {
        super(nativePage, TAG, pos, total);
        layoutBookIdArray = new int[]{R.id.layout_top_single_book, R.id.layout_book_1, R.id.layout_book_2,
                R.id.layout_book_3, R.id.layout_book_4};
    }

    public Feed1PlusHor4BookCard(BaseNativePage nativePage, int pos, int total, boolean isNeedRandomStart) {
        super(nativePage, TAG, pos, total);
        layoutBookIdArray = new int[]{R.id.layout_top_single_book, R.id.layout_book_1, R.id.layout_book_2,
                R.id.layout_book_3, R.id.layout_book_4};

        this.isNeedRandomStart = isNeedRandomStart;

    }

    /**
     * Slot i shows the item at showRandomIndexList[i], not itemList[i]. Any exception, such as an
     * item that is not a BookItem2 or a missing view, ends the loop and is only printed, so the
     * remaining slots are not bound in this pass.
     */
    @Override
    protected void showItems(List<CardItem> itemList) {
        try {
            for (int i = 0; i < mDispaly; i++) {
                final BookItem2 bookItem = (BookItem2) itemList.get(showRandomIndexList[i]);
                if (i == 0) {
                    // The top slot builds its model from the fixed style 44 and feeds it as an
                    // ExtendedCard to a SingleBookItemView. Slots 1 to 4 use the card's two style
                    // levels and a ListCard instead.
                    bookItem.initViewModel(44, getCanShowTag());
                    SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i]);
                    singleBookItemView.setViewData((ExtendedCard) bookItem.getViewModel());
                    // Captured so the click stat reports the slot index rather than the list index
                    // taken from showRandomIndexList.
                    final int position = i;
                    singleBookItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the class name because setColumnId may overwrite it for this
                            // item's click stat. It is restored after handleClick.
                            String s = mCardStatInfo.getClassName();
                            setColumnId(bookItem);
                            statItemClick("bid", String.valueOf(bookItem.getBookId()), position);
                            bookItem.handleClick(getEvnetListener());
                            mCardStatInfo.setClassName(s);
                            StatProxy.onClick(v);
                        }
                    });
                } else {
                    bookItem.initViewModel(firstLevelStyle, secondLevelStyle, getCanShowTag());
                    FeedHor4BookItemView feedHor4BookItemView = (FeedHor4BookItemView) ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i]);
                    feedHor4BookItemView.setViewData((ListCard) bookItem.getViewModel());
                    final int position = i;
                    feedHor4BookItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = mCardStatInfo.getClassName();
                            setColumnId(bookItem);
                            statItemClick("bid", String.valueOf(bookItem.getBookId()), position);
                            bookItem.handleClick(getEvnetListener());
                            mCardStatInfo.setClassName(s);
                            StatProxy.onClick(v);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the stat class name only when the item's stat params have dataType "cl" and a
     * non-empty origin. For example, {"dataType":"cl","origin":"p7"} sets it to p7, while a
     * missing dataType, another type or an empty origin leaves it unchanged. Callers must save and
     * restore the old name themselves.
     */
    private void setColumnId(BookItem bookItem) {
        JSONObject jsonObject = bookItem.getStatParams();
        if (null != jsonObject) {
            String dataType = jsonObject.optString("dataType", "");
            if ("cl".equals(dataType)) {
                String originPosId = jsonObject.optString("origin", "");
                if (!TextUtils.isEmpty(originPosId)) {
                    mCardStatInfo.setClassName(originPosId);
                }
            }

        }
    }

    @Override
    protected boolean isRandomStartPos() {
        return isNeedRandomStart;
    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    /**
     * Uses the same slot-to-item mapping as showItems, so exposure positions 0 to 4 match the
     * click positions.
     */
    @Override
    protected void itemsExposure() {
        for (int i = 0; i < mDispaly; i++) {
            // Saved and restored per item, so each exposure sees either the card's own class name
            // or that item's origin, never a previous item's.
            String s = mCardStatInfo.getClassName();
            BookItem2 bookItem = (BookItem2) getItemList().get(showRandomIndexList[i]);
            setColumnId(bookItem);
            statItemExposure("bid", String.valueOf(bookItem.getBookId()), i);
            mCardStatInfo.setClassName(s);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_1_plus_hor_4_book;
    }

    @Override
    protected CardItem parseItem(int index, JSONObject itemJson) {
        BookItem2 bookItem = new BookItem2();
        bookItem.parseData(itemJson);
        return bookItem;
    }

    /**
     * Five, one for each view slot in layoutBookIdArray.
     */
    @Override
    protected int getMinShowItemCount() {
        return layoutBookIdArray.length;
    }

}
