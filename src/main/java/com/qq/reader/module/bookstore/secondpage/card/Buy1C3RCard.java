/*
 * Shows up to three book packs parsed from the "bags" array, one in each fixed slot, under a title
 * with a fixed more-packs text. parseData rebuilds the BookPackItem list and leaves the show
 * decision to isShowColumn. attachView binds the first pack, then shows the second and third slots
 * only when those packs exist. Each bound pack sends an exposure statistic and a click statistic
 * keyed by pack id.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.item.BookPackItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class Buy1C3RCard extends SecondPageBaseCard {

    /**
     * JSON key of the pack array read by parseData.
     */
    public static final String LIST_BAGS = "bags";

    public Buy1C3RCard(BaseNativePage bindPage, String dtype) {
        super(bindPage, dtype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_buy_1c3r_card;
    }

    @Override
    public void attachView() {
        final int totalCount = getItemList().size();
        // The column exposure statistic is sent even when there are no packs; with none, nothing
        // is bound and the slots keep their earlier state.
        statColumnExposure();
        if (totalCount > 0) {
            setTitleView();
            setMoreView("更多超值包");
            String currentTime = String.valueOf(System.currentTimeMillis());
            FeedBookPackView firstView = (FeedBookPackView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookcollectlist_item0);
            final BookPackItem firstItem = (BookPackItem)getItemList().get(0);
            firstView.setViewData(firstItem.getViewModel());

            // The click statistic is sent before the handler, and the handler runs only when an
            // event listener is present.
            firstView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    statItemClick("packid", String.valueOf(firstItem.getPackId()), 0);
                    if (getEvnetListener() != null) {
                        firstItem.handleClick(getEvnetListener());
                    }
                    StatProxy.onClick(v);
                }
            });
            exposureStatics(firstItem.getPackId(), 0);
            FeedBookPackView secondView = (FeedBookPackView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookcollectlist_item1);

            // Slots without a pack are hidden; e.g. with two packs slots 0 and 1 show and slot 2
            // is hidden.
            if (totalCount > 1) {
                secondView.setVisibility(View.VISIBLE);
                final BookPackItem secondItem = (BookPackItem)getItemList().get(1);
                exposureStatics(secondItem.getPackId(), 1);
                secondView.setViewData(secondItem.getViewModel());
                secondView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        statItemClick("packid", String.valueOf(secondItem.getPackId()), 1);
                        if (getEvnetListener() != null) {
                            secondItem.handleClick(getEvnetListener());
                        }
                        StatProxy.onClick(v);
                    }
                });
            } else {
                secondView.setVisibility(View.GONE);
            }
            FeedBookPackView thirdView = (FeedBookPackView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.bookcollectlist_item2);

            if (totalCount > 2) {
                thirdView.setVisibility(View.VISIBLE);
                final BookPackItem thirdItem = (BookPackItem)getItemList().get(2);
                exposureStatics(thirdItem.getPackId(), 2);
                thirdView.setViewData(thirdItem.getViewModel());
                thirdView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        statItemClick("packid", String.valueOf(thirdItem.getPackId()), 2);
                        if (getEvnetListener() != null) {
                            thirdItem.handleClick(getEvnetListener());
                        }
                        StatProxy.onClick(v);
                    }
                });
            } else {
                thirdView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        super.parseData(jsonObject);
        // The list is cleared before reading, so a missing or empty bags array leaves the card
        // with no items.
        getItemList().clear();
        JSONArray mArray = jsonObject.optJSONArray(LIST_BAGS);
        int mSize = 0;
        if (mArray != null && (mSize = mArray.length()) > 0) {

            for (int i = 0; i < mSize; i++) {
                JSONObject book = mArray.getJSONObject(i);
                BookPackItem bookPackItem = new BookPackItem();
                bookPackItem.parseData(book);
                addItem(bookPackItem);
            }
        }
        // Whether the card shows is decided by the base card's isShowColumn, not by the pack count
        // parsed here.
        return isShowColumn();
    }

    @Override
    protected int displayCount() {
        // Matches the three pack slots that attachView fills.
        return 3;
    }



    private void exposureStatics(String packId, int situation) {
        // Exposure statistics for this card are keyed by pack id, with the slot index as position.
        statItemExposure("packid", packId, situation);
    }
}
