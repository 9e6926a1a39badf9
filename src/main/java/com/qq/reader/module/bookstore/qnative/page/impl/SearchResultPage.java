package com.qq.reader.module.bookstore.qnative.page.impl;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.search.NativePageFragmentForSearch;
import com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.bookstore.search.card.SearchBaseCard;
import com.qq.reader.module.bookstore.search.card.SearchCardBuilder;
import com.qq.reader.module.bookstore.search.card.SearchColumnParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the results of a search tab: the word (searchkey), the kind of search
 * (searchParamSearchMode), the page asked for (searchpageNO, nextstart) and the filters chosen
 * (searchParams, once searchstate is 1) go to the kind's search address. The answer holds the
 * result cards ("cardlist"), the page count, whether the word was found as typed (resultType 0)
 * and what the screen shows beside them: recommended words, a column, the filter tabs.
 */
public class SearchResultPage extends NativePageBase {

    public int resultType;
    public int pageNo = 1;
    public int pageCount = 1;
    public int nextStart;
    public int recommendStatus;
    public ArrayList<String> recommendWords = new ArrayList<String>();
    public int exact;
    public String queryWord;
    public SearchColumnParam columnParam;
    public SearchTabInfo searchTabInfo;

    public SearchResultPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        ISearchParamCollection params = (ISearchParamCollection) bundle.getSerializable("searchParamSearchMode");
        if (params == null) {
            params = new CommonBookSearchParamCollection();
        }
        // searchkey comes URL-encoded (NativePageFragmentForSearch decodes it to show it)
        StringBuilder query = new StringBuilder("?key=").append(bundle.getString("searchkey", ""));
        query.append("&pageNo=").append(bundle.getInt("searchpageNO", 1));
        query.append("&nextstart=").append(bundle.getInt("nextstart", 0));
        if (bundle.getInt("searchstate") == 1) {
            query.append(bundle.getString("searchParams", ""));
        }
        return new NativeUrlBuilder(bundle).build(params.getSearchProtocolURL(), query.toString());
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        pageNo = json.optInt("pageNo", 1);
        pageCount = json.optInt("pageCount", 1);
        nextStart = json.optInt("nextstart");
        JSONArray list = json.optJSONArray("cardlist");
        String key = Uri.decode(arguments.getString("searchkey", ""));
        for (SearchBaseCard card : SearchCardBuilder.buildCards(this, list, key, pageNo)) {
            card.setEventListener(getListener());
            cards.add(card);
        }
    }

    /**
     * Reads what the screen shows beside the cards from the answer that the page holds.
     */
    public void initSearchResult() {
        if (json == null) {
            return;
        }
        resultType = json.optInt("resultType");
        exact = json.optInt("exact");
        queryWord = json.optString("queryword");
        recommendStatus = json.optInt("recommendStatus");
        recommendWords.clear();
        JSONArray words = json.optJSONArray("recommendWords");
        for (int i = 0; words != null && i < words.length(); i++) {
            recommendWords.add(String.valueOf(words.opt(i)));
        }
        columnParam = SearchColumnParam.parse(json.optJSONObject("column"));
        // the filter tabs stay those of the first answer, with what was chosen in them
        if (searchTabInfo == null) {
            searchTabInfo = SearchTabInfo.parse(json.optJSONObject("tabinfo"));
        }
    }

    @Override
    public void copyFrom(com.qq.reader.module.bookstore.qnative.page.BaseNativePage page) {
        super.copyFrom(page);
        if (page instanceof SearchResultPage) {
            takePaging((SearchResultPage) page);
        }
    }

    @Override
    public boolean addMore(NativePageData page) {
        boolean added = super.addMore(page);
        if (page instanceof SearchResultPage) {
            takePaging((SearchResultPage) page);
            for (BaseCard card : cards) {
                card.setEventListener(getListener());
            }
        }
        return added;
    }

    private void takePaging(SearchResultPage other) {
        pageNo = other.pageNo;
        pageCount = other.pageCount;
        nextStart = other.nextStart;
    }

    /**
     * More results follow while the last page loaded is before the last page of the answer.
     */
    @Override
    public boolean hasMore() {
        return pageNo < pageCount;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForSearch.class;
    }
}
