/*
 * Builds the request for one card series of a user and keeps its parsed contents in fields for
 * NativeFragmentOfKapaiSeries. buildUrl sends the user id and series id. parseData reads the
 * series counts, one KapaiSeriesInfo per accepted sub-series entry, and the related book fields.
 * Each sub-series info carries the interviewee id, series title and host flag that the constructor
 * set. copyFrom copies the parsed fields from a fresh page every time, whatever fromCacheFirst is.
 */
package com.qq.reader.module.kapai.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.kapai.bean.KapaiSeriesInfo;
import com.qq.reader.module.kapai.fragment.NativeFragmentOfKapaiSeries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系列卡详情页面
 */
public class KapaiSeriesPage extends NativePage {
    private String seriesName;
    private int currentNum;
    private int totalNum;
    private String intervieweeId;
    private int seriesId;
    /**
     * Cleared and refilled in place by parseData and copyFrom, so the list returned by
     * getSubSeries stays the same object.
     */
    private List<KapaiSeriesInfo> subSeries = new ArrayList<>();
    /**
     * Raw "bookInfo" object, replaced only when a response contains one; otherwise the previous
     * value and its derived fields stay.
     */
    private JSONObject bookInfo;
    private String seriesTitle;
    private boolean host;
    private int onShelf;
    private String intro;
    private long bookId;
    private String title;
    private String cover;

    public KapaiSeriesPage(Bundle bundle) {
        super(bundle);
        intervieweeId = bundle.getString("kapai_interviewee_id");
         // Read only here, passed to each sub-series info, and not copied by copyFrom.
         seriesTitle = bundle.getString("kapai_series_name_key");
         seriesId = bundle.getInt("kapai_series_id");
        if (LoginManager.isLoggedIn()) {
            String uin = LoginManager.getLoginState().getUserId();
            if (uin.equals(intervieweeId)) {
                host = true;
            }
        }
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String intervieweeId = bundle.getString("kapai_interviewee_id");
        int seriesId = bundle.getInt("kapai_series_id");
        String options = AppConfig3.KAPAI_SERIES_URL;
        // With user "abc" and series 12 this gives "...?userId=abc&sid=12"; a missing series id
        // gives sid=0.
        String url = options + "?userId=" + intervieweeId + "&sid=" + seriesId;
        return new NativeUrlBuilder(bundle).build(url, "");
    }


    @Override
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {
        // The cast requires a KapaiSeriesPage. Unlike the other pages, copying ignores
        // fromCacheFirst, and seriesTitle and host are not copied.
        KapaiSeriesPage page = (KapaiSeriesPage) fresh;
        this.seriesName = page.seriesName;
        this.currentNum = page.currentNum;
        this.totalNum = page.totalNum;
        this.intervieweeId = page.intervieweeId;
        this.seriesId = page.seriesId;
        this.subSeries.clear();
        this.subSeries.addAll(page.subSeries);
        this.bookInfo = page.bookInfo;
        this.onShelf = page.onShelf;
        this.intro = page.intro;
        this.bookId = page.bookId;
        this.title = page.title;
        this.cover = page.cover;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Sub-series are reset on every parse, but name and counts keep their previous values when
        // "seriesInfo" is missing.
        subSeries.clear();
        JSONObject objSeries = json.optJSONObject("seriesInfo");
        if (objSeries != null) {
            // optString gives "" and optInt gives 0 for missing keys, so a partial object yields
            // empty or zero values.
            seriesName = objSeries.optString("series");
            currentNum = objSeries.optInt("currentNum");
            totalNum = objSeries.optInt("totalNum");
        }

        JSONArray array = json.optJSONArray("subSeriesInfo");
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                KapaiSeriesInfo info = new KapaiSeriesInfo();
                // All three values are set before fromJson, and only entries that fromJson accepts
                // are kept.
                info.setIntervieweeId(intervieweeId);
                info.setSeriesTitle(seriesTitle);
                info.setHost(host);
                if (info.fromJson(array.optJSONObject(i))) {
                    subSeries.add(info);
                }
            }
        }

        JSONObject objBook = json.optJSONObject("bookInfo");
        if (objBook != null) {
            bookInfo = objBook;
            onShelf = objBook.optInt("onShelf");
            intro = objBook.optString("intro");
            // The book id is read from the "bid" key as a long, 0 when absent.
            bookId = objBook.optLong("bid");
            title = objBook.optString("title");
            cover = objBook.optString("cover");
        }
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return true;
    }

    protected void parseExtra(JSONObject json, JSONObject cards) {
    }

    public List<KapaiSeriesInfo> getSubSeries() {
        return subSeries;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfKapaiSeries.class;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public JSONObject getBookInfo() {
        return bookInfo;
    }

    public String getIntro() {
        return intro;
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
