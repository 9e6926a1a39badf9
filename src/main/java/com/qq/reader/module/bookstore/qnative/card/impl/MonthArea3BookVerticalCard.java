/*
 * Shows up to three books stacked vertically, each in a SingleBookItemView. The preferType given
 * at construction decides which view-model style parseBookItem builds for every BookItem. showBook
 * fills displayBookItemList from either the random index list or the head of the item list, then
 * binds the three slots in order. itemExposure reports the books that showBook chose.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

/**
 * 包月专区垂直三本书籍展示卡片
 */
public class MonthArea3BookVerticalCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthArea3BookVerticalCard";

    private int preferType;

    public MonthArea3BookVerticalCard(BaseNativePage page, int preferType) {
        super(page, "MonthArea3BookVerticalCard");
        // Stored before any parsing, because parseBookItem reads it for each item.
        this.preferType = preferType;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    protected void showBook() {
        displayBookItemList.clear();
        // Random indices must cover at least mDispaly valid positions. The fallback takes the
        // first mDispaly items, or fewer if the item list is shorter.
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
        // Slot ids in top-to-bottom order.
        int[] singleBookContentIds = new int[]{
                R.id.single_book_content1, R.id.single_book_content2, R.id.single_book_content3};

        for (int j = 0, len = singleBookContentIds.length; j < len; j++) {
            SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolderUtils.findCachedView(getCardRootView(), singleBookContentIds[j]);
            // At the first slot with no book, that slot is hidden and the loop ends, so later
            // slots are not touched in this pass. With two books, single_book_content3 is the slot
            // hidden.
            if(displayBookItemList.size()<=j){
                singleBookItemView.setVisibility(View.GONE);
                break;
            }
            singleBookItemView.setVisibility(View.VISIBLE);
            final BookItem item = displayBookItemList.get(j);
            final int position = j;
            singleBookItemView.setViewData((ExtendedCard) item.getViewModel());
            singleBookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    normalClickStat(position);
                    algorithmClickStat(position);
                    // handleClick runs only when an event listener is present. The stats and
                    // StatProxy.onClick run either way.
                    if (getEvnetListener() != null) {
                        item.handleClick(getEvnetListener());
                    }
                    StatProxy.onClick(view);
                }
            });
        }
    }

    @Override
    protected CardItem parseBookItem(JSONObject json) {
        BookItem item = new BookItem();
        item.parseData(json);
        // preferType 3 selects view model 31; 1, 2 and any other value select 3.
        switch (preferType) {
            case 1:
            case 2:
                item.initViewModel(3, getCanShowTag());
                break;
            case 3:
                item.initViewModel(31, getCanShowTag());
                break;
            default:
                item.initViewModel(3, getCanShowTag());
                break;
        }
        return item;
    }

    @Override
    protected void itemExposure() {
        for (int i = 0; i < mDispaly && i < displayBookItemList.size(); i++) {
            statItemExposure("bid", String.valueOf(displayBookItemList.get(i).getBookId()), i);
        }
    }
}
