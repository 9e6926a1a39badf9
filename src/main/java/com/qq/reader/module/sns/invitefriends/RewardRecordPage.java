/*
 * Builds a native page that lists either reward records or extraction records, chosen by the
 * KEY_ACTIONTAG argument. buildUrl stores the tag and picks the awardlog or extractlog endpoint.
 * setJsonData later uses the same stored tag to turn each object in the response's "logs" array
 * into a RewardCard or an ExtractCard, so buildUrl must run before setJsonData. Each parse also
 * loads the page's tab configuration once and marks as selected the item whose key matches the
 * tag. isCacheEnabled reports false for this page.
 */
package com.qq.reader.module.sns.invitefriends;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForMyCollection;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardRecordPage extends NativePageBase {


    public RewardRecordPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle params) {
        // Any tag other than "rewardRecord", including a missing one, selects the extraction log
        // endpoint.
        actionTag = params.getString("KEY_ACTIONTAG");
        NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(params);
        if ("rewardRecord".equals(actionTag)) {
            return nativeUrlBuilder.build(AppConfig3.BASE_URL, "awardlog?");
        } else {
            return nativeUrlBuilder.build(AppConfig3.BASE_URL, "extractlog?");
        }
    }

    private String actionTag;

    @Override
    public void setJsonData(JSONObject jsonObject) {
        // Clearing first means each response replaces the card list rather than adding to it.
        cards.clear();
        loadPageInfo();
        try {
            JSONArray jsonArray;
            if ("rewardRecord".equals(actionTag)) {
                jsonArray = jsonObject.optJSONArray("logs");
                // optLong yields 0 when "pagestamp" is absent.
                version = jsonObject.optLong("pagestamp");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped. Each card is created with
                        // a null style and gets the page's listener before its data is filled.
                        if (object != null) {
                            RewardCard card = new RewardCard(this, null);
                            card.setEventListener(getListener());
                            card.fillData(object);
                            cards.add(card);
                        }
                    }
                }
            } else {
                jsonArray = jsonObject.optJSONArray("logs");
                version = jsonObject.optLong("pagestamp");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            // Same loop as above. Only the card type differs.
                            ExtractCard card = new ExtractCard(this, null);
                            card.setEventListener(getListener());
                            card.fillData(object);
                            cards.add(card);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForMyCollection.class;
    }

    private void loadPageInfo() {
        try {
            if (pageData == null) {
                // The config stored under id 34 is parsed into pageData only while pageData is
                // still null. Later loads reuse the parsed result.
                JSONObject pageConfig = new JSONObject(AppConfigStore.getInstance().getConfig(34));
                pageData = new NativePageConfig();
                pageData.parse(pageConfig);
            }
        } catch (Exception e) {
            // A missing or malformed config is only logged. It leaves pageData null, which skips
            // the selection step below.
            Logger.e("Error", e.getMessage());
        }

        if (arguments != null && pageData != null) {
            String action = arguments.getString("KEY_ACTIONTAG");
            List<NativePageConfig.NativePageConfigItem> items = pageData.getItems();
            for(int i = 0;i < items.size();i++) {
                NativePageConfig.NativePageConfigItem item = items.get(i);
                if (item != null) {
                    // Every item's flag is recomputed, so only items whose key equals the tag end
                    // up selected. With a null tag none are, because equals(null) is false.
                    item.selected = item.key.equals(action);
                }
            }
        }
    }
}
