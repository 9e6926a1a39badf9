/*
 * Second-level page that fetches the hot author feed and turns each entry's data object into a hot
 * author card. The URL is the reader base plus the hotauthor path with bundle params appended.
 * parseData runs the parent parsing first, then reads the page stamp and cards only when the
 * response code is 0. Cards that fail to fill are dropped, and the page is shown in a load-more
 * fragment.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.secondpage.url.UrlParamBuilder;
import com.qq.reader.module.feed.card.FeedPublishiHotAuthorCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotAuthorPage extends RebindNativePage {
    public HotAuthorPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Left empty, so merging another page into this one has no effect.
     */
    @Override
    public void applyPage(NativePageBase nativePageBase, boolean z) {
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return UrlParamBuilder.buildUrlWithParams(AppConfig3.readerUrls + "select/second/hotauthor", bundle);
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        // A missing code reads as -1, so only an explicit 0 lets the stamp and cards be read.
        if (jSONObject.optInt("code", -1) == 0) {
            this.pageStamp = jSONObject.optLong("pagestamp");
            JSONArray dataList = jSONObject.optJSONArray("dataList");
            if (dataList != null) {
                int length = dataList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject entry = dataList.optJSONObject(i);
                    JSONObject data = entry.optJSONObject("data");
                    // Entries without a data object are skipped rather than producing empty cards.
                    if (data != null) {
                        addCardIfFilled(new FeedPublishiHotAuthorCard(this, 8, 1), data);
                    }
                }
            }
        }
    }

    /**
     * Adds the card only if fillData accepts the JSON; cardMap is keyed by type, so later cards of
     * one type replace earlier ones in the map while cardList keeps them all.
     */
    private boolean addCardIfFilled(BaseCard baseCard, JSONObject jSONObject) {
        boolean fillData = baseCard.fillData(jSONObject);
        if (fillData) {
            baseCard.setEventListener(getEventListener());
            this.cardList.add(baseCard);
            this.cardMap.put(baseCard.getType(), baseCard);
        }
        return fillData;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}
