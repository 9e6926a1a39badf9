/*
 * A feed subtab page that requests a URL built from the configured reader base plus a relative
 * path taken from the bundle. After the inherited parse, it pads the card list: a placeholder
 * banner goes first unless a banner card is already mapped, and a 50-unit blank card is always
 * appended last.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.subtab.FeedSubtabPage;

import org.json.JSONObject;

public class DynamicFeedTab extends FeedSubtabPage {
    public DynamicFeedTab(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String url = null;
        // A missing or empty KEY_JUMP_PAGE_URL makes the method return null rather than the bare
        // base URL.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGE_URL"))) {
            url = AppConfig3.readerUrls + bundle.getString("KEY_JUMP_PAGE_URL");
        }
        return url;
    }

    //动态页专属接口
    @Override
    public void parseData(JSONObject pJsonData) {
        super.parseData(pJsonData);
        // The lookup is by the key FeedBannerCard, so no second banner is inserted when parsing
        // already produced one; the placeholder is filled from an empty JSON object.
        if (!cardMap.containsKey("FeedBannerCard")) {
            BaseCard banner = new FeedBannerCard(this);
            JSONObject data = new JSONObject();
            banner.fillData(data);
            banner.setEventListener(getEventListener());
            cardList.add(0, banner);
            cardMap.put(banner.getType(), banner);
        }
        //底部50dp空白
        BaseCard blank= new FeedBottomBlankCard(this, 50);
        JSONObject data = new JSONObject();
        blank.fillData(data);
        blank.setEventListener(getEventListener());
        // The blank card is appended after everything the parse produced, so it stays the last
        // card.
        cardList.add(blank);
        cardMap.put(blank.getType(), blank);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFeedDynamic.class;
    }
}
