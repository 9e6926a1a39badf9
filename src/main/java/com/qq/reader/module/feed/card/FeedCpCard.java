/*
 * Card that shows six image ads from the "adList" array in fixed slots, each opening its own URL
 * when tapped. Six comes from the slot id array, so parsing needs at least six ads; since the
 * start position is not random, showRandomIndexList decides which ad goes in each slot. Clicks and
 * exposures set the stat class name to the ad's position id just before each report.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.BigPicTitleInnerTopView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class FeedCpCard extends FeedCommonBaseCard {
    private static final String TAG = "FeedCpCard";
    /**
     * One view id per slot; its length is the minimum and display count, so adding a slot here
     * raises both.
     */
    private int[] cpLayoutIdArray = new int[]{R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};

    private static class CpItem extends CardItem {
        /**
         * Built by buildViewData at the end of parseData, so it reflects the parsed fields.
         */
        private BigPicTitleInnerTopView.BigPicTitleData viewData;
        public String imageUrl;
        public String origin;
        public String positionId;
        public String title;
        public String url;

        private CpItem() {
        }

        public void buildViewData() {
            // The origin from "stat_params" stays empty when that object is missing.
            this.viewData = new BigPicTitleInnerTopView.BigPicTitleData(this.origin, "aid");
            this.viewData.setImageUrl(this.imageUrl);
            this.viewData.setClickParam(this.positionId);
        }

        public BigPicTitleInnerTopView.BigPicTitleData getViewData() {
            return this.viewData;
        }

        public void parseData(JSONObject item) {
            this.positionId = item.optString("positionId");
            JSONObject statObj = item.optJSONObject("stat_params");
            if (statObj != null) {
                this.origin = statObj.optString("origin");
            }
            this.title = item.optString("title");
            this.url = item.optString("url");
            this.imageUrl = item.optString("imageUrl");
            buildViewData();
        }
    }

    public FeedCpCard(BaseNativePage bindPage, int firstLevelStyle, int secondLevelStyle) {
        super(bindPage, TAG, firstLevelStyle, secondLevelStyle);
    }

    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_cp;
    }

    protected boolean isRandomStartPos() {
        return false;
    }

    /**
     * Slot i shows the item at showRandomIndexList[i], so that array must have at least mDispaly
     * entries and every view id must exist in the layout.
     */
    protected void showItems(List<CardItem> list) {
        int i = 0;
        while (i < this.mDispaly) {
            BigPicTitleInnerTopView view = (BigPicTitleInnerTopView) ViewHolderUtils.findCachedView(getCardRootView(), this.cpLayoutIdArray[i]);
            final CpItem item = (CpItem) list.get(this.showRandomIndexList[i]);
            view.setViewData(item.getViewData());
            final int showIndex = i;
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(FeedCpCard.this.getEvnetListener().getFromActivity(), item.url);
                        // The shared stat info is renamed to this ad's position id before the
                        // click is reported, so the report carries the tapped ad.
                        FeedCpCard.this.mCardStatInfo.setClassName(item.positionId);
                        FeedCpCard.this.statItemClick("aid", item.origin, showIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
            i++;
        }
    }

    /**
     * Mirrors showItems' index mapping so each exposure matches the ad in that slot.
     */
    protected void itemsExposure() {
        for (int i = 0; i < this.mDispaly; i++) {
            CpItem item = (CpItem) getItemList().get(this.showRandomIndexList[i]);
            this.mCardStatInfo.setClassName(item.positionId);
            statItemExposure("aid", item.origin, i);
        }
    }

    /**
     * Left empty, so neither the parent refresh nor a new random selection happens for this card.
     */
    public void refresh() {
    }

    protected String getListName() {
        return "adList";
    }

    protected int getMinShowItemCount() {
        return this.cpLayoutIdArray.length;
    }

    protected CardItem parseItem(int i, JSONObject itemJson) {
        CpItem item = new CpItem();
        item.parseData(itemJson);
        return item;
    }

    /**
     * Replaces the parent's stat parsing: the stat info starts with an empty name and gets a
     * position id per ad when reporting.
     */
    protected void analysisStatData(JSONObject json) {
        this.mCardStatInfo = new ClassStatInfo("");
    }
}
