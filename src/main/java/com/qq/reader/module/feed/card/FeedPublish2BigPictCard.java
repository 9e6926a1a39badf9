/*
 * Shows a feed card of two large pictures, each with text above it, built from the adList entries
 * of the card data. parseItem turns each entry into a BigPictItem that builds its view data right
 * away. showItems binds those items to the two slot views in list order and sets clicks to open
 * the entry's url, and itemsExposure reports each shown entry. Clicks and exposures share one
 * mCardStatInfo, so its class name is set to the item's positionId just before each report.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.SingleTextAboveBigPicView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class FeedPublish2BigPictCard extends FeedCommonBaseCard {

    private static final String TAG = "FeedPublish2BigPictCard";

    /**
     * Slot view ids in display order. Its length of two sets the minimum item count and is the
     * upper bound for mDispaly, because showItems indexes this array directly.
     */
    private int[] picLayoutIdArray = new int[] { R.id.item_0, R.id.item_1 };

    public FeedPublish2BigPictCard(BaseNativePage bnp, int firstLevelStyle, int secondLevelStyle) {
        super(bnp, TAG, firstLevelStyle, secondLevelStyle);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_2_bigpic;
    }

    @Override
    protected void showItems(List<CardItem> showItems) {
        for (int index = 0; index < this.mDispaly; index++) {
            SingleTextAboveBigPicView picView = ViewHolderUtils.findCachedView(getCardRootView(), picLayoutIdArray[index]);
            // Items are taken by plain index, unlike cards that go through showRandomIndexList, so
            // item i always fills slot i.
            final BigPictItem item = (BigPictItem) showItems.get(index);
            picView.setViewData(item.viewData);
            // Copied because the anonymous listener can only capture an effectively final local;
            // it becomes the position reported with the click.
            final int finalIndex =index;
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If opening the url throws, the click statistic is skipped too, but
                    // StatProxy.onClick still runs after the catch.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                item.url);
                        mCardStatInfo.setClassName(item.positionId);
                        statItemClick("aid", item.statOrigin, finalIndex);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    protected boolean isRandomStartPos() {
        // 随机生成在items中开始的坐标
        return false;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected int getMinShowItemCount() {
        return this.picLayoutIdArray.length;
    }

    @Override
    protected CardItem parseItem(int index, JSONObject data) {
        BigPictItem item = new BigPictItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject extra) {
        // Starts with an empty class name; the real one is each item's positionId, set right
        // before every click or exposure report.
        mCardStatInfo = new ClassStatInfo("");
    }

    @Override
    protected void itemsExposure() {
        for (int i = 0; i < mDispaly; i++) {
            final BigPictItem item = (BigPictItem) getItemList().get(i);
            mCardStatInfo.setClassName(item.positionId);
            statItemExposure("aid", item.statOrigin, i);
        }
    }

    private static class BigPictItem extends CardItem {
        public String positionId;
        public String statOrigin;
        public String title;
        public String intro;
        public String url;
        public String imageUrl;

        public SingleTextAboveBigPicView.SingleTextAboveBigPicData viewData;

        @Override
        public void parseData(JSONObject dataItem) {
            // optString yields an empty string for a missing key, while statOrigin stays null when
            // stat_params is absent.
            positionId = dataItem.optString("positionId");
            JSONObject statParams = dataItem.optJSONObject("stat_params");
            if (statParams != null) {
                statOrigin = statParams.optString("origin");
            }
            title = dataItem.optString("title");
            intro = dataItem.optString("intro");
            url = dataItem.optString("url");
            imageUrl = dataItem.optString("imageUrl");
            buildViewData();
        }

        /**
         * Runs last in parseData so the view data sees every parsed field; statOrigin and the
         * fixed key aid go to its statistics, and positionId becomes the click tag.
         */
        private void buildViewData() {
            viewData = new SingleTextAboveBigPicView.SingleTextAboveBigPicData(statOrigin, "aid");
            viewData.setImageUrl(imageUrl);
            viewData.setTitle(title);
            viewData.setIntro(intro);
            viewData.setClickTag(positionId);
        }
    }
}
