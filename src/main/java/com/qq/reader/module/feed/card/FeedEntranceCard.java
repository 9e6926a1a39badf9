/*
 * Card that shows up to five entrance tiles from the "adList" array, each opening its URL when
 * tapped. At least three entries must parse for the card to show; tiles are filled in list order
 * and spare slots are hidden. Refresh and card exposure are turned off by empty overrides, and
 * item exposure covers at most the first mDispaly items.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedEntranceView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

public class FeedEntranceCard extends FeedCommonBaseCard {
    public static final String TAG = "FeedEntranceCard";
    /**
     * Five tile slots; items beyond the fifth are parsed but never shown.
     */
    private final int[] entranceIdArray = new int[]{R.id.layout_entrance_1, R.id.layout_entrance_2, R.id.layout_entrance_3, R.id.layout_entrance_4, R.id.layout_entrance_5};

    private class EntranceItem extends CardItem {
        public String dataType;
        public String imageUrl;
        public String intro;
        public String origin;
        public String positionId;
        public String title;
        public String url;
        /**
         * Filled by buildViewData from the parsed fields; parseItem calls it right after
         * parseData.
         */
        public FeedEntranceView.EntranceViewData viewData;

        private EntranceItem() {
        }

        public void parseData(JSONObject item) {
            this.positionId = item.optString("positionId");
            this.imageUrl = item.optString("imageUrl");
            this.title = item.optString("title");
            this.intro = item.optString("intro");
            this.url = item.optString("url");
            // Without "stat_params" the data type and origin stay null.
            JSONObject statobj = item.optJSONObject("stat_params");
            if (statobj != null) {
                this.dataType = statobj.optString("dataType");
                this.origin = statobj.optString("origin");
            }
        }

        public void buildViewData() {
            this.viewData = new FeedEntranceView.EntranceViewData();
            this.viewData.imageUrl = this.imageUrl;
            this.viewData.title = this.title;
            this.viewData.intro = this.intro;
            this.viewData.positionId = this.positionId;
            this.viewData.dataType = this.dataType;
            this.viewData.origin = this.origin;
        }
    }

    public FeedEntranceCard(BaseNativePage bindPage) {
        // Uses fixed card style values instead of taking them from the caller.
        super(bindPage, "FeedEntranceCard", 17, 1);
    }

    public FeedEntranceCard(BaseNativePage bindPage, int mainType, int subType) {
        super(bindPage, "FeedEntranceCard", mainType, subType);
    }

    protected void showItems(List<CardItem> list) {
        // Slots are matched to items by position, not by showRandomIndexList, e.g. 3 items leave
        // slots 4 and 5 hidden.
        int size = getItemList().size();
        for (int i = 0; i < this.entranceIdArray.length; i++) {
            FeedEntranceView view = (FeedEntranceView) ViewHolderUtils.findCachedView(getCardRootView(), this.entranceIdArray[i]);
            if (i >= size) {
                view.setVisibility(View.GONE);
            } else {
                final EntranceItem item = (EntranceItem) list.get(i);
                view.setVisibility(View.VISIBLE);
                view.setViewData(item.viewData);
                final int pos = i;
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The click is reported with the tile title and its slot position
                            // before the URL opens.
                            FeedEntranceCard.this.statItemClick(item.title, "", "", pos);
                            URLCenter.excuteURL(FeedEntranceCard.this.getEvnetListener().getFromActivity(), item.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }

    protected boolean isRandomStartPos() {
        return false;
    }

    protected void itemsExposure() {
        // Stops early when the list is shorter than mDispaly; mDispaly stays 3 from
        // getMinShowItemCount, so tiles 4 and 5 are not reported here.
        for (int i = 0; i < this.mDispaly; i++) {
            if (i < getItemList().size()) {
                statItemExposure(((EntranceItem) getItemList().get(i)).title, "", "", i);
            } else {
                return;
            }
        }
    }

    /**
     * Left empty, so attachView's exposure-on-attach path reports nothing for this card.
     */
    public void cardExposure() {
    }

    public void refresh() {
    }

    protected String getListName() {
        return "adList";
    }

    protected int getMinShowItemCount() {
        return 3;
    }

    protected CardItem parseItem(int position, JSONObject itemJson) {
        EntranceItem item = new EntranceItem();
        item.parseData(itemJson);
        item.buildViewData();
        return item;
    }

    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_entrance;
    }
}
