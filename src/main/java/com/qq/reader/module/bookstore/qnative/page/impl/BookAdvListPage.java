package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;

import org.json.JSONObject;

/**
 * A category's books that the user filters by category, state and length (NativeBookStoreADVBookStackActivity):
 * the choice the screen hands over ("searchParams") goes with each request, and the answer names the
 * categories to choose from ("maleCate", "femaleCate", with those chosen in "actionId").
 */
public class BookAdvListPage extends CategoryPage {

    private BookAdvSortSelectModel sortModel;
    private String pageTitle;
    private String helpTip;
    private JSONObject sortJson;

    public BookAdvListPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * The chosen categories go as "actionId" (ids joined by commas), the chosen state and length
     * as "filter", the positions of which name each option's group.
     */
    @Override
    public String buildUrl(Bundle bundle) {
        StringBuilder path = new StringBuilder("category?");
        BookAdvSortSelectModel chosen = (BookAdvSortSelectModel) bundle.getSerializable("searchParams");
        if (chosen != null) {
            StringBuilder ids = new StringBuilder();
            String[] filter = {"", "", "", "", ""};
            for (int i = 0; i < chosen.getSize(); i++) {
                BookAdvSortSelectModel.SortOption option = chosen.get(i);
                if (!option.selected) {
                    continue;
                }
                if (BookAdvSortSelectModel.TYPE_STATE.equals(option.header.key) || BookAdvSortSelectModel.TYPE_WORDS.equals(option.header.key)) {
                    filter[option.subId] = String.valueOf(option.id);
                } else {
                    ids.append(ids.length() > 0 ? "," : "").append(option.id);
                }
            }
            path.append("actionId=").append(ids).append("&filter=").append(android.text.TextUtils.join(",", filter));
        }
        return new NativeUrlBuilder(bundle).build(AppConfig3.BOOK_STORE_URL, path.toString());
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        pageTitle = json.optString("pageTitle");
        helpTip = json.optString("helpTip");
        sortJson = json;
        sortModel = null;
    }

    @Override
    public void copyFrom(com.qq.reader.module.bookstore.qnative.page.BaseNativePage page) {
        super.copyFrom(page);
        if (page instanceof BookAdvListPage) {
            BookAdvListPage other = (BookAdvListPage) page;
            pageTitle = other.pageTitle;
            helpTip = other.helpTip;
            sortJson = other.sortJson;
            sortModel = other.sortModel;
        }
    }

    /**
     * The options with those chosen marked: the choice handed over, else the answer's.
     */
    public BookAdvSortSelectModel getSortModel() {
        if (sortModel == null) {
            sortModel = refreshSortModel();
        }
        return sortModel;
    }

    /**
     * The options anew from the answer, dropping a choice that was not confirmed.
     */
    public BookAdvSortSelectModel refreshSortModel() {
        BookAdvSortSelectModel chosen = (BookAdvSortSelectModel) arguments.getSerializable("searchParams");
        if (chosen != null) {
            sortModel = chosen;
            return chosen;
        }
        BookAdvSortSelectModel model = new BookAdvSortSelectModel();
        if (sortJson != null) {
            model.parseData(sortJson, sortJson.optString("filter", ""));
        }
        sortModel = model;
        return model;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getHelpTip() {
        return helpTip;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForADVStack.class;
    }
}
