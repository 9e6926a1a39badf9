/*
 * Shows up to three books in a horizontal row, each in a FeedHor3BookItemView slot. parseBookItem
 * builds each JSON entry as a BookItem2. showBook picks which items to show into
 * displayBookItemList, binds each to a slot and wires taps to the click stats and the item's own
 * handling. itemExposure reports the same selection, so it reflects the latest showBook call.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * 包月专区水平三本书籍展示卡片
 */
public class MonthArea3BookHorizontalCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthArea3BookHorizontalCard";

    protected boolean isDiscount = false;
    protected int bookNameMaxLine = 2;

    /**
     * Slot ids in display order. Their count also sets the minimum item count.
     */
    protected int[] layoutBookIdArray = new int[]{
            R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3};

    public MonthArea3BookHorizontalCard(BaseNativePage page) {
        super(page, "MonthArea3BookHorizontalCard");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_3;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.id.layout_card_title;
    }

    @Override
    protected void showBook() {
        displayBookItemList.clear();
        // With a random index list, its first mDispaly entries pick the items, so it must hold at
        // least mDispaly valid indices. Without it, the first mDispaly items are taken, or fewer
        // if the item list is shorter.
        if (showRandomIndexList != null) {
            for (int i = 0; i < mDispaly; i++) {
                displayBookItemList.add((BookItem) getItemList().get(showRandomIndexList[i]));
            }
        } else {
            for (int i = 0; i < mDispaly; i++) {
                if (i < getItemList().size()) {
                    displayBookItemList.add((BookItem) getItemList().get(i));
                }
            }
        }

        if(displayBookItemList.size()>0){
            int size = displayBookItemList.size();
            // Binding stops at the smaller of the selected count and mDispaly. With two selected
            // books, only layout_book_1 and layout_book_2 are bound.
            for (int i = 0; i < size && i < mDispaly; i++) {
                FeedHor3BookItemView bookView = (FeedHor3BookItemView) ViewHolderUtils.findCachedView(getCardRootView(), layoutBookIdArray[i]);
                final BookItem item = displayBookItemList.get(i);
                final int position = i;
                bookView.setViewData((ListCard) item.getViewModel());
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stats are sent before handleClick and use the slot position, not the
                        // item's index in the full list.
                        normalClickStat(position);
                        algorithmClickStat(position);
                        item.handleClick(getEvnetListener());
                        StatProxy.onClick(view);
                    }
                });
            }
        }
    }

    @Override
    protected CardItem parseBookItem(JSONObject json) {
        BookItem2 item = new BookItem2();
        item.parseData(json);
        // The view model is built at parse time, so getCanShowTag is read when the item is parsed.
        item.initViewModel(5, 1, getCanShowTag());
        return item;
    }

    @Override
    protected int getMinItemCount() {
        // Three, one for each slot id.
        return layoutBookIdArray.length;
    }

    @Override
    protected void itemExposure() {
        // Exposure index i is the slot position, matching the position passed to the click stats.
        for (int i = 0; i < mDispaly && i < displayBookItemList.size(); i++) {
            statItemExposure("bid", String.valueOf(displayBookItemList.get(i).getBookId()), i);
        }
    }
}
