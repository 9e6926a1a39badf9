/*
 * Page that lists topics, one long-image divider card per list entry, each tagged with the action
 * id read from the bundle when the page is built. Entries that fail to fill are skipped. Caching
 * is off, and loading more is always enabled through a load-more fragment.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.secondpage.card.TopicSingleLongImageDividerCard;
import com.qq.reader.module.bookstore.secondpage.url.UrlParamBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicPage extends NativePageBase {
    /**
     * Column id handed to every topic card; read once in the constructor from KEY_ACTIONID.
     */
    private String actionId;

    public TopicPage(Bundle bundle) {
        super(bundle);
        this.actionId = bundle.getString("KEY_ACTIONID");
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return UrlParamBuilder.buildUrlWithParams(((AppConfig3.ColumnConfig) null).topicUrl, bundle);
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        this.pageStamp = jSONObject.optLong("pagestamp");
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        // An absent or empty list adds no topic cards.
        if (optJSONArray != null && optJSONArray.length() > 0) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                TopicSingleLongImageDividerCard topicSingleLongImageDividerCard = new TopicSingleLongImageDividerCard(this, "topics");
                topicSingleLongImageDividerCard.setColumnId(this.actionId);
                if (topicSingleLongImageDividerCard.fillData(optJSONObject)) {
                    topicSingleLongImageDividerCard.setEventListener(getEventListener());
                    this.cardList.add(topicSingleLongImageDividerCard);
                    // All topic cards share one type key, so cardMap holds the last one added
                    // while cardList keeps each card.
                    this.cardMap.put(topicSingleLongImageDividerCard.getType(), topicSingleLongImageDividerCard);
                }
            }
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}
