/*
 * Loads one page of direct "role" search results and turns its cardlist into search cards.
 * buildUrl records the search key and requests 10 results from the page index. parseCards later
 * passes that key to SearchCardBuilder, so buildUrl has to run before parsing. Each loaded page
 * sets hasMore, and applyPage copies it onto the rebound page when the head is reloaded.
 */
package com.qq.reader.module.bookstore.search.page;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoleDirectPage extends RebindNativePage {

    public boolean hasMore = false;
    private String searchKey;

    public SearchRoleDirectPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle params) {
        NativeUrlBuilder urlbuilder = new NativeUrlBuilder(params);
        // Kept in a field because parseCards needs the same key to build the cards.
        searchKey = params.getString("searchkey", "");
        StringBuilder sb = new StringBuilder();
        // For example, searchkey "abc" with KEY_PAGEINDEX 2 gives
        // "key=abc&start=2&n=10&needDirect=1"; start is 0 when the index is absent.
        sb.append("key=").append(searchKey);
        long pageIndex = params.getLong("KEY_PAGEINDEX", 0L);
        sb.append("&start=").append(pageIndex);
        sb.append("&n=").append(10);
        sb.append("&needDirect=").append(1);
        String url = urlbuilder.build(AppConfig3.SEARCH_DIRECT_URL, sb.toString());
        return url;
    }

    @Override
    public void applyPage(NativePageBase page, boolean isHead) {
        // Only a head reload takes the new page's paging flag.
        if (isHead) {
            SearchRoleDirectPage target = (SearchRoleDirectPage) page;
            hasMore = target.hasMore;
        }
    }

    @Override
    public void parseCards(JSONObject jsonObject) {
        super.parseCards(jsonObject);
        JSONArray cardList = jsonObject.optJSONArray("cardlist");
        if (cardList != null) {
            // Every card loses its divider and shares the page's listener before it is appended.
            List<SearchBaseCard> roleCards = SearchCardBuilder.buildCards(this, cardList, searchKey);
            int count = roleCards.size();
            for (int i = 0; i < count; i++) {
                SearchBaseCard card = roleCards.get(i);
                card.setNeedShowDivider(false);
                card.setEventListener(getListener());
                cards.add(card);
            }
            // a full page of 10 cards means more results may follow
            hasMore = cards.size() >= 10;
        }
        // The next start offset goes into version and is 0 when nextstart is missing.
        version = jsonObject.optInt("nextstart");
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onReportSuccess(boolean isCached, long loadDurationTime) {
        super.onReportSuccess(isCached, loadDurationTime);
        // Records a successful load with its duration under the role-search event.
        RDM.onUserAction("event_search_role_direct", true, loadDurationTime, 0L, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onReportFinallyError(boolean isCached, Exception e, long loadDurationTime) {
        super.onReportFinallyError(isCached, e, loadDurationTime);
        RDM.onUserAction("event_search_role_direct", false, loadDurationTime, 0L, null, true, false, ReaderApplication.getApplicationImp());
    }
}
