/*
 * Builds the home feed's four-slot content card. parseItem turns each JSON entry into a private
 * item holding a title, image, link and intro. showItems then binds the first mDispaly items to
 * the cached slot views listed in adIdArray. Clicking a slot opens its link and records a click
 * stat, and itemsExposure records one exposure per shown slot.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.BigPicTwoTextLeftView;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页『精彩内容』卡片
 */

public class FeedWonderfulContentCard extends FeedCommonBaseCard {

    private static final String TAG = "WonderfulContentCard";
    /**
     * Slot view ids in display order. Item i fills the view at adIdArray[i], and the array length
     * also sets the minimum item count.
     */
    private final int[] adIdArray = new int[]{
            R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3};

    public FeedWonderfulContentCard(BaseNativePage bnPage, int style, int showStyle) {
        super(bnPage, TAG, style, showStyle);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_wonderful_content;
    }

    @Override
    protected void showItems(List<CardItem> list) {

        // Item i and slot i share this index, which is also reported as the position in click and
        // exposure stats.
        for (int i = 0; i < mDispaly; i++) {
            BigPicTwoTextLeftView footView = ViewHolderUtils.findCachedView(getCardRootView(), adIdArray[i]);
            final WonderfulContentItem item = (WonderfulContentItem) list.get(i);

            footView.setContent(item.imageUrl, item.title, item.intro);
            final int position = i;
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The click stat is recorded only if opening the URL does not throw.
                        // StatProxy.onClick below runs either way, since it sits outside the try.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.url);
                        statItemClick(item.title, "", "", position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(view);
                }
            });

        }
    }

    @Override
    public void refresh() {

    }

    @Override
    protected boolean isRandomStartPos() {
        // Display always starts from the first item, so the mapping from list to slots stays
        // fixed.
        return false;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected int getMinShowItemCount() {
        // Requires at least four items, one per slot.
        return adIdArray.length;
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
        String sid = json.optString("position");
        // Keeps the stat info set by the superclass when "position" is missing or empty, because
        // optString then yields an empty string.
        if (!TextUtils.isEmpty(sid)) {
            mCardStatInfo = new ClassStatInfo(sid);
        }
    }

    @Override
    protected void itemsExposure() {
        for (int i = 0; i < mDispaly; i++) {
            WonderfulContentItem item = (WonderfulContentItem) getItemList().get(i);
            statItemExposure(item.title, "", "", i);
        }
    }

    @Override
    protected CardItem parseItem(int pos, JSONObject jsonObject) {

        // pos is not used. Every field falls back to an empty string when its key is absent,
        // because optString is used.
        WonderfulContentItem item = new WonderfulContentItem();
        item.parseData(jsonObject);
        return item;

    }
    private class WonderfulContentItem extends CardItem{

        private String imageUrl;
        private String url;
        private String title;
        private String intro;

        @Override
        public void parseData(JSONObject jsonObject) {

            title = jsonObject.optString("title");
            imageUrl = jsonObject.optString("imageUrl");
            url = jsonObject.optString("url");
            intro = jsonObject.optString("intro");
        }
    }

}
