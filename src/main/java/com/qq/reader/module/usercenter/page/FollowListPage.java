/*
 * Builds the follow list page. `buildUrl` takes the user id and the action tag from the bundle and
 * builds the request URL. `setJsonData` then rebuilds one `FollowItemCard` per entry in "list",
 * giving each the tag and the response's isOwn value. Before the cards are built,
 * `refreshFollowTabs` loads the tab config once, renames the tabs from isOwn and marks the tab
 * matching the tag. Caching is off and `isTimeout` is always true, so the list is fetched from the
 * server on every visit.
 */
package com.qq.reader.module.usercenter.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.usercenter.cards.FollowItemCard;
import com.qq.reader.module.usercenter.fragment.NativePageFragmentForFollowList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注列表页
 */
public class FollowListPage extends NativePageBase {
    /**
     * -1 means unknown; it is also the value when the response has no "isOwn". 1 and 0 choose the
     * tab title sets.
     */
    private int isOwn = -1;

    /**
     * Set in `buildUrl` and read in `setJsonData`, so cards get a null tag if `buildUrl` has not
     * run first.
     */
    private String actionTag;

    public FollowListPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder builder = new NativeUrlBuilder(bundle);
        // A missing userID becomes 0. Example: tag "1" with userId 42 gives the query
        // "type=1&userId=42".
        long userId = bundle.getLong("userID", 0l);
        actionTag = bundle.getString("KEY_ACTIONTAG");
        StringBuilder b = new StringBuilder();
        b.append("type=").append(actionTag).append("&userId=").append(userId);
        String url = builder.build(AppConfig3.ServerUrl.followListUrl, b.toString());
        return url;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return true;// 关注列表，每次都请求服务器
    }

    @Override
    public void setJsonData(JSONObject json) {
        // Cleared first, so each response replaces the list instead of adding to it. A null json
        // leaves the page with no cards.
        cards.clear();
        if (json != null) {
            // pagestamp becomes the page version, or 0 when it is absent.
            version = json.optInt("pagestamp");
            isOwn = json.optInt("isOwn", -1);
            // Runs after isOwn is set, because the tab titles depend on it.
            refreshFollowTabs();
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    FollowItemCard card = new FollowItemCard(this, actionTag, isOwn);
                    card.fillData(array.optJSONObject(i));
                    card.setEventListener(getListener());
                    cards.add(card);
                }
            }
        }
    }

    private void refreshFollowTabs() {
        try {
            if (pageData == null) {
                // The tab config is parsed from app config store entry 33 only while `pageData` is
                // null. A parse failure is logged, and the page goes on without relabelling tabs.
                JSONObject config = new JSONObject(AppConfigStore.getInstance().getConfig(33));
                pageData = new NativePageConfig();
                pageData.parse(config);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        if (arguments != null && pageData != null) {
            // The tag is read from the page arguments, and defaults to "1" when absent.
            String tag = arguments.getString("KEY_ACTIONTAG", "1");
            List<NativePageConfig.NativePageConfigItem> items = pageData.getItems();
            for (int i = 0; i < items.size(); i++) {
                NativePageConfig.NativePageConfigItem item = items.get(i);
                // Index 0 gets the "following" title and every later index gets the "followers"
                // title. isOwn 1 uses first-person titles, 0 uses "TA" titles, and -1 leaves the
                // configured titles.
                if (isOwn == 1) {
                    if (i == 0) {
                        item.title = "我关注的";
                    } else {
                        item.title = "关注我的";
                    }
                } else if (isOwn == 0) {
                    if (i == 0) {
                        item.title = "TA关注的";
                    } else {
                        item.title = "关注TA的";
                    }
                }
                // The selection is reset on every call, so only tabs whose tag equals the current
                // tag stay selected.
                item.selected = false;
                if (item != null && item.tag.equals(tag)) {
                    item.selected = true;
                }
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForFollowList.class;
    }
}
