/*
 * Builds and loads one page of the book comment activity ranking. buildUrl reads the preference,
 * period and page index from the bundle and adds them to the request URL. setJsonData turns the
 * "activitylist" response into cards: on page 1 a top card for the first three books, then item
 * rows, and on later pages item rows only. It also stores the response cid for the cards'
 * statistics and applies a page config taken from the app config store.
 */
package com.qq.reader.module.sns.bookcomment.actrank.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForActRank;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.bookcomment.actrank.card.BookCommentActRankItemCard;
import com.qq.reader.module.sns.bookcomment.actrank.card.BookCommentActRankTopCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCommentActRankPage extends NativePageBase {
    /**
     * Set from the last response; cards read it through getCid for their click statistics, and it
     * is null before any data arrives.
     */
    private String cid;
    private long pageIndex;
    private String favorParam;
    private int rankType;

    public BookCommentActRankPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        // Defaults: preference "3", period index 0 and page 1; setJsonData relies on these fields,
        // so buildUrl runs first.
        favorParam = bundle.getString("URL_BUILD_PERE_RANK_FAVOR", "3");
        rankType = bundle.getInt("URL_BUILD_PERE_RANK_TYPE", 0);
        pageIndex = bundle.getLong("KEY_PAGEINDEX", 1);
        String typeName = typeName(rankType);
        // With the defaults the suffix is "&prefer2=3&type=week".
        String append = "&prefer2=" + favorParam + "&type=" + typeName;
        return urlBuilder.build(AppConfig3.ServerUrl.BOOK_COMMENT_ACT_RANK, append);
    }

    /**
     * Maps the period index to its request value: 0 gives week, 1 month, 2 total, and any other
     * value falls back to week.
     */
    private String typeName(int index) {
        String type;
        switch (index) {
            case 0:
                type = "week";
                break;
            case 1:
                type = "month";
                break;
            case 2:
                type = "total";
                break;
            default:
                type = "week";
                break;
        }
        return type;
    }

    @Override
    public void setJsonData(JSONObject json) {
        super.setJsonData(json);
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray("activitylist");
            if (jsonArray != null) {
                int count = jsonArray.length();
                // Only page 1 gets the top card, which takes the whole response and picks the
                // first three books itself.
                if (pageIndex == 1) {
                    if (count > 0) {
                        BaseCard topCard = new BookCommentActRankTopCard(this, favorParam);
                        topCard.fillData(json);
                        topCard.setEventListener(getListener());
                        this.cards.add(topCard);
                    }
                    // Entries from index 3 on become item rows; with five entries, indices 3 and 4
                    // become two rows below the top card.
                    if (count > 3) {
                        // 其余
                        for (int i = 3; i < count; i++) {
                            BaseCard itemCard = new BookCommentActRankItemCard(this, favorParam);
                            itemCard.fillData(jsonArray.optJSONObject(i));
                            itemCard.setEventListener(getListener());
                            this.cards.add(itemCard);
                        }
                    }
                } else {
                    // Later pages have no top card, so every entry becomes an item row.
                    for (int i = 0; i < count; i++) {
                        BaseCard itemCard = new BookCommentActRankItemCard(this, favorParam);
                        itemCard.fillData(jsonArray.optJSONObject(i));
                        itemCard.setEventListener(getListener());
                        this.cards.add(itemCard);
                    }
                }
            }
            this.cid = json.optString("cid");
        }
        loadPageConfig();
    }

    public String getCid() {
        return cid;
    }

    private void loadPageConfig() {
        try {
            // The config is loaded only while pageData is null, so it is parsed at most once per
            // page object.
            if (pageData == null) {
                JSONObject jsonObject = new JSONObject(AppConfigStore.getInstance().getConfig(23));
                pageData = new NativePageConfig();
                pageData.parseData(jsonObject);
            }
        } catch (Exception e) {
            // On a failed load the favor and sort are not applied and the method returns early.
            Logger.e("Error", e.getMessage());
            return;
        }
        pageData.setFavor(favorParam);
        // rankType is used as a position in the config's sort items, so it must be a valid index
        // into that list.
        pageData.setSelectedSort(pageData.getSortItems().get(rankType).sort);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForActRank.class;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }
}
