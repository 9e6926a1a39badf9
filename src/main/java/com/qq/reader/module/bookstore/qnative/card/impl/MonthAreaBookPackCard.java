/*
 * Shows up to three book packs from the server's "bags" array, and a card parses with as few as
 * one pack. showBook binds packs in list order to three fixed views and hides the views it does
 * not need. A pack click reports a pack stat, hands the click to the item when an event listener
 * exists, and always sends the RDM click stat.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.BookPackItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class MonthAreaBookPackCard extends MonthAreaBaseCard {
    private static final String TAG = "MonthAreaBookPackCard";
    private static final String JSON_KEY_PACK_LIST = "bags";

    public MonthAreaBookPackCard(BaseNativePage bindPage) {
        super(bindPage, TAG);
    }


    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_book_pack;
    }

    @Override
    protected void showBook() {
        List<CardItem> packList = getItemList();
        // Only three view slots exist, so packs beyond the third are never shown; with 2 packs the
        // third view is GONE.
        int[] packIdArray = {R.id.layout_pack1, R.id.layout_pack2, R.id.layout_pack3};

        for (int i = 0, size = packIdArray.length; i < size; ++i) {
            FeedBookPackView packView = ViewHolderUtils.findCachedView(getCardRootView(), packIdArray[i]);
            // Items are taken in list order; this card does not read showRandomIndexList.
            if (packList.size() <= i) {
                packView.setVisibility(View.GONE);
            } else {
                packView.setVisibility(View.VISIBLE);

                final BookPackItem packItem = (BookPackItem) packList.get(i);
                packView.setViewData(packItem.getViewModel());
                final int index = i;
                packView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The pack stat and the click handling need an event listener;
                        // normalClickStat runs either way.
                        if (getEvnetListener() != null) {
                            statItemClick("packid", String.valueOf(packItem.getPackId()), index);
                            packItem.handleClick(getEvnetListener());
                        }
                        //RDM统计
                        normalClickStat(index);

                        StatProxy.onClick(v);
                    }
                });
            }

        }
    }

    @Override
    protected CardItem parseBookItem(JSONObject jsonItem) {
        BookPackItem bookPackItem = new BookPackItem();
        bookPackItem.parseData(jsonItem);
        return bookPackItem;
    }

    @Override
    protected void itemExposure() {
        // Bounded by both mDispaly and the list size. Each pack id is reported under the "bid"
        // label.
        for (int i = 0; i < mDispaly && i < getItemList().size(); ++i) {
            statItemExposure("bid", String.valueOf(((BookPackItem) getItemList().get(i)).getPackId()), i);
        }
    }

    @Override
    protected String getListName() {
        return JSON_KEY_PACK_LIST;
    }

    @Override
    protected int getMinItemCount() {
        // A minimum of 1 lets a card with a single pack pass the count check in parseBookData.
        return 1;
    }


}
