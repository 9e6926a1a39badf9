/*
 * Book-list topic page. buildUrl appends the KEY_ACTIONTAG value, "1" by default, to the topic
 * URL. parseData rebuilds the cards, one BookListTopicCard per element of "atoms", after storing
 * "pagestamp" as the version and marking the matching topic in pageData. When pageData is missing
 * it is parsed from AppConfigStore config first. The page is shown in BookListTopicListFragment.
 */
package com.qq.reader.module.booklist.detail.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3.BookStoreUrls;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.booklist.detail.fragment.BookListTopicListFragment;
import com.qq.reader.module.booklist.editbooklist.view.BookListTopicCard;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig.NativePageConfigItem;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListTopicPage extends RebindNativePage {

    public BookListTopicPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
        String actionTag = bundle.getString("KEY_ACTIONTAG", "1");
        String url = urlBuilder.build(BookStoreUrls.BOOK_LIST_TOPIC, String.valueOf(actionTag));
        return url;
    }

    protected void onExtraData(JSONObject result, JSONObject jData) {
    }

    @Override
    public void parseData(JSONObject result) {
        // A null result leaves the page with no cards.
        cards.clear();
        BaseCard card;
        if (result == null)
            return;

        version = result.optInt("pagestamp");
        markSelectedTopic();
        JSONArray atomsArray = result.optJSONArray("atoms");

        if (atomsArray != null && atomsArray.length() > 0) {
            for (int i = 0; i < atomsArray.length(); i++) {
                card = new BookListTopicCard(this, "");
                card.fillData(atomsArray.optJSONObject(i));
                card.setEventListener(getListener());
                cards.add(card);
            }
        }
    }

    // 标记与 KEY_ACTIONTAG 对应的选中项
    private void markSelectedTopic() {
        try {
            if (pageData == null) {
                // Parse errors are only logged and leave pageData null, which skips the marking
                // below.
                JSONObject jObject = new JSONObject(AppConfigStore.getInstance().getString(35));
                pageData = new NativePageConfig();
                pageData.parse(jObject);
            }

        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        if (arguments != null && pageData != null) {
            String seleKey = arguments.getString("KEY_ACTIONTAG");
            List<NativePageConfigItem> items = pageData.getItems();
            NativePageConfigItem item;
            // Every item is first cleared, then items whose key equals the KEY_ACTIONTAG argument
            // are selected. For example, with tag "2" only items keyed "2" end up selected.
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                item.selected = false;
                if (item != null && item.key.equals(seleKey)) {
                    item.selected = true;
                }
            }
        }
    }

    @Override
    public boolean supportsPaging() {
        return true;
    }

    @Override
    public void applyPage(NativePageBase page, boolean flag) {

    }

    @Override
    public Class getFragmentClass() {
        return BookListTopicListFragment.class;
    }

}
