/*
 * Shows two activity entries, each drawn by a OneTextThreeBooksCenterView, from the card's
 * "activityList" JSON. Items are parsed as FeedShareBookFreeDrawCard.ShareBookItem and shown in
 * list order, since isRandomStartPos is false and indices are used directly. Each item carries its
 * own positionId, dataType and origin, and writes its positionId into mCardStatInfo before
 * reporting a click or exposure, so card-level stat data from the JSON is not used.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.OneTextThreeBooksCenterView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class Feed2ThreeBooksCard extends FeedCommonBaseCard {
    private static final String TAG = "Feed2ThreeBooksCard";
    /**
     * View ids of the two entry slots. Their count is the minimum item count.
     */
    private int[] activityLayoutIdArray;

    public Feed2ThreeBooksCard(BaseNativePage nativePage, int pos, int total) {
        super(nativePage, TAG, pos, total);
        activityLayoutIdArray = new int[]{R.id.item_0, R.id.item_1};
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_2_three_books;
    }

    /**
     * Slot i shows itemList.get(i) with no outer try, so a failed cast or a missing view throws
     * out of this method.
     */
    @Override
    protected void showItems(List<CardItem> itemList) {
        for (int i = 0; i < mDispaly; i++) {
            OneTextThreeBooksCenterView bookView = (OneTextThreeBooksCenterView) ViewHolderUtils.findCachedView(getCardRootView(), activityLayoutIdArray[i]);
            final FeedShareBookFreeDrawCard.ShareBookItem item = (FeedShareBookFreeDrawCard.ShareBookItem) itemList.get(i);
            // Rounds the background image corners to 8dp, converted to pixels for the current
            // screen.
            bookView.getIvBackground().setRadius(DisplayUtils.dp2px(8.0F));
            bookView.setViewData(item.getCenterViewData());
            final int position = i;
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The URL opens first. If it throws, the class name update and click stat
                        // are skipped, but StatProxy.onClick below still runs because it sits
                        // outside the try.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
                        // Not restored afterwards, because every click and exposure in this card
                        // sets the class name from its own item before reporting.
                        mCardStatInfo.setClassName(item.positionId);
                        statItemClick(item.dataType, item.origin, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean isRandomStartPos() {
        return false;
    }

    /**
     * Overridden with an empty body, so calling refresh on this card does nothing.
     */
    @Override
    public void refresh() {
        //do nothing
    }

    @Override
    protected String getListName() {
        return "activityList";
    }

    @Override
    protected int getMinShowItemCount() {
        return activityLayoutIdArray.length;
    }

    /**
     * Ignores the card JSON and starts from a blank ClassStatInfo. Per-item positionId values fill
     * in the class name later.
     */
    @Override
    protected void analysisStatData(JSONObject json) {
        mCardStatInfo = new ClassStatInfo("");
    }

    /**
     * After the loop, the class name holds the last shown item's positionId.
     */
    @Override
    protected void itemsExposure() {
        for (int i = 0; i < mDispaly; i++) {
            FeedShareBookFreeDrawCard.ShareBookItem shareBookItem = (FeedShareBookFreeDrawCard.ShareBookItem) getItemList().get(i);
            mCardStatInfo.setClassName(shareBookItem.positionId);
            statItemExposure(shareBookItem.dataType, shareBookItem.origin, i);
        }
    }

    @Override
    protected CardItem parseItem(int index, JSONObject itemJson) {
        FeedShareBookFreeDrawCard.ShareBookItem item = new FeedShareBookFreeDrawCard.ShareBookItem();
        item.parseData(itemJson);
        return item;
    }
}
