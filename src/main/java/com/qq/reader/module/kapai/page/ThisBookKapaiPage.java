/*
 * Loads the cards that belong to one book and keeps them for NativeFragmentOfThisBookKapai.
 * buildUrl stores the book id and appends it to the request URL. parseData builds one KapaiItem
 * per series card, tagged with the fans level and, when logged in, the user id. It fills popSeries
 * only when the local KapaiDatabase has no shown record for this book. copyFrom copies the parsed
 * lists and titles only when fromCacheFirst.
 */
package com.qq.reader.module.kapai.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.kapai.bean.KapaiStateBean;
import com.qq.reader.module.kapai.fragment.NativeFragmentOfThisBookKapai;
import com.qq.reader.module.kapai.handler.KapaiDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the cards of one book, with the book's title taken from the response.
 */
public class ThisBookKapaiPage extends NativePage {
    private List<KapaiItem> kapaiItems = new ArrayList<>();
    private List<KapaiDetailInfo> popSeries = new ArrayList<>();
    private String bookName = "";
    private String popTitle = "";
    /**
     * Set in buildUrl, so parseData's database lookup depends on buildUrl having run on this
     * instance first; otherwise the query gets null.
     */
    private String bookRealId;

    public ThisBookKapaiPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // Defaults to "" and is appended directly to the URL, with no separator or query key added
        // here.
        bookRealId = bundle.getString("bookrealid", "");
        return AppConfig3.THIS_BOOK_KAPAI_URL + bookRealId;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfThisBookKapai.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        bookName = json.optString("bookName");
        popTitle = json.optString("popTitle");
        // Both lists are cleared in place before refilling, so references held by the fragment
        // stay valid.
        kapaiItems.clear();
        popSeries.clear();
        // A missing "userFansLevel" gives -1, which every item receives.
        int fansLevel = json.optInt("userFansLevel", -1);
        JSONArray kapaiArray = json.optJSONArray("seriesCards");
        if (kapaiArray != null) {
            for (int i = 0; i < kapaiArray.length(); ++i) {
                JSONObject object = kapaiArray.optJSONObject(i);
                KapaiItem item = new KapaiItem();
                item.fromJson(object);
                // Every item is marked as coming from a book. The user id is set only when logged
                // in, otherwise it keeps its default.
                item.setFromBook(true);
                item.setUserFansLevel(fansLevel);
                if (LoginManager.isLoggedIn()) {
                    item.setUserId(LoginManager.getLoginState().getUserId());
                }
                kapaiItems.add(item);
            }

            // This block sits inside the "seriesCards" check, so a response without "seriesCards"
            // yields no pop series even if "popSeriesCards" is present.
            JSONArray popSeriesArray = json.optJSONArray("popSeriesCards");
            if (popSeriesArray != null && popSeriesArray.length() > 0) {
                KapaiStateBean stateBean = KapaiDatabase.getInstance().queryState(bookRealId);
                // Pop series are parsed only when no state row exists or its last show time is 0
                // or less. With a positive time, popSeries stays empty.
                if (stateBean == null || stateBean.getLastShowTime() <= 0L) {
                    for (int i = 0; i < popSeriesArray.length(); ++i) {
                        KapaiDetailInfo info = new KapaiDetailInfo();
                        info.fromJson(popSeriesArray.optJSONObject(i));
                        popSeries.add(info);
                    }
                }
            }
        }
    }


    protected void parseExtra(JSONObject json, JSONObject cards) {

    }

    @Override
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {
        // When fromCacheFirst is false nothing is copied. bookRealId is never copied from the
        // fresh page.
        if (fromCacheFirst) {
            kapaiItems.clear();
            ThisBookKapaiPage page = (ThisBookKapaiPage) fresh;
            this.kapaiItems.clear();
            this.kapaiItems.addAll(page.kapaiItems);
            this.popSeries.clear();
            this.popSeries.addAll(page.popSeries);
            this.bookName = page.bookName;
            this.popTitle = page.popTitle;
        }
    }

    @Override
    public boolean acceptsResponse(JSONObject json) {
        return true;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return true;
    }

    /** The page's fragment has its own title bar, with the book's name. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    public List<KapaiItem> getKapaiItems() {
        return kapaiItems;
    }

    public String getBookName() {
        return bookName;
    }

    public List<KapaiDetailInfo> getPopSeries() {
        return popSeries;
    }

    public String getPopTitle() {
        return popTitle;
    }
}
