/*
 * Generic second-level column page driven by a parcelable column data object in the bundle.
 * buildUrl reads that object and builds the URL from its column id. parseData then sets up the
 * page config from the column title's JSON and creates cards for each list entry by style through
 * the card creator. buildUrl must run before parseData, since the config and the cards both use
 * the column data. Caching is off, loading more is always allowed, and statistics get a channel
 * suffix from the action tag.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.SecondPageCardCreator;
import com.qq.reader.module.bookstore.secondpage.fragment.NativePageFragmentForSecondColumn;
import com.qq.reader.module.bookstore.secondpage.url.UrlParamBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondColumnPage extends NativePageBase {
    /**
     * Set by buildColumnUrl and read while parsing; it stays null until a URL has been built.
     */
    private BaseColumnData columnData;

    public SecondColumnPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return buildColumnUrl(bundle);
    }

    /**
     * Throws IllegalArgumentException when the bundle has no columnData, so no URL is built
     * without a column id.
     */
    protected String buildColumnUrl(Bundle bundle) {
        this.columnData = (BaseColumnData) bundle.getParcelable("columnData");
        if (this.columnData != null) {
            return UrlParamBuilder.buildUrlWithParams(this.columnData.getColumnId(), bundle);
        }
        throw new IllegalArgumentException("columnData must not be null");
    }

    @Override
    public void parseData(JSONObject jSONObject) {
        super.parseData(jSONObject);
        this.pageStamp = jSONObject.optLong("pagestamp");
        loadPageConfig();
        try {
            // getJSONArray throws when list is missing; the outer catch logs it and no cards come
            // from this response.
            JSONArray jSONArray = jSONObject.getJSONArray("list");
            if (jSONArray != null && jSONArray.length() > 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    // Each entry has its own guard, so one bad entry is logged and skipped while
                    // the rest still become cards.
                    try {
                        JSONObject optJSONObject = jSONArray.optJSONObject(i);
                        addCards(SecondPageCardCreator.createCards(this, optJSONObject.optInt("style"), optJSONObject.optJSONObject("data"), this.columnData));
                    } catch (Exception e) {
                        Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
                    }
                }
            }
        } catch (Exception e2) {
            Logger.e("NativeServerPageOfSecondColumn", e2.getMessage());
        }
    }

    /**
     * Builds the config only once, by parsing the column title as JSON; an empty title leaves
     * pageConfig null, and a parse error is logged.
     */
    protected void loadPageConfig() {
        if (this.pageConfig == null) {
            try {
                String title = this.columnData.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    JSONObject jSONObject = new JSONObject(title);
                    this.pageConfig = new NativePageConfig();
                    this.pageConfig.parse(jSONObject);
                    String actionTag = this.bundle.getString("KEY_ACTIONTAG");
                    List<NativePageConfig.NativePageConfigItem> items = this.pageConfig.getItems();
                    // Select the config entry whose tag matches the current action tag
                    for (int i = 0; i < items.size(); i++) {
                        NativePageConfig.NativePageConfigItem nativePageConfigItem = items.get(i);
                        if (nativePageConfigItem != null) {
                            // An entry is marked selected only when its tag equals the action tag;
                            // with no action tag, none is marked.
                            nativePageConfigItem.selected = nativePageConfigItem.tag.equals(actionTag);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
            }
        }
    }

    /**
     * Hooks each card to the page's event listener; cardMap is keyed by type, so cards of the same
     * type share one map slot while the list keeps them all.
     */
    protected void addCards(List<BaseCard> list) {
        if (list != null && list.size() > 0) {
            for (BaseCard next : list) {
                next.setEventListener(getEventListener());
                this.cardList.add(next);
                this.cardMap.put(next.getType(), next);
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
        return NativePageFragmentForSecondColumn.class;
    }

    @Override
    protected StatEvent createStatInfo(Bundle bundle) {
        String actionTag = bundle.getString("KEY_ACTIONTAG", "");
        String jumpPageName = bundle.getString("KEY_JUMP_PAGENAME", "");
        if (!TextUtils.isEmpty(actionTag) && !TextUtils.isEmpty(jumpPageName)) {
            // Suffix the jump page id with the channel given by the action tag
            try {
                // With tag 2 and page name home the id becomes home_girl; a tag that is not a
                // number throws and is printed, and other numbers leave the id unset before the
                // parent builds the stat event.
                switch (Integer.parseInt(actionTag)) {
                    case 1:
                        bundle.putString("KEY_JUMP_PAGEDID", jumpPageName + "_boy");
                        break;
                    case 2:
                        bundle.putString("KEY_JUMP_PAGEDID", jumpPageName + "_girl");
                        break;
                    case 3:
                        bundle.putString("KEY_JUMP_PAGEDID", jumpPageName + "_pub");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.createStatInfo(bundle);
    }
}
