/*
 * Builds the request for a user's card overview page and fills the inherited card list from the
 * response. The constructor sets host when the logged-in user id equals the interviewee id.
 * parseData first adds a header card built from the whole response, but not during load-more. It
 * then adds one series card per "seriesInfo" entry. Each added card is also put into cardMap under
 * its type, and the page is shown by NativeFragmentOfKapaiMain.
 */
package com.qq.reader.module.kapai.page;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.kapai.card.KapaiMainSeriesCard;
import com.qq.reader.module.kapai.card.KapaiMainSeriesTopCard;
import com.qq.reader.module.kapai.fragment.NativeFragmentOfKapaiMain;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡牌总览页面
 */
public class KapaiMainPage extends NativePage {
    private String intervieweeId;
    /**
     * True only when a user is logged in and their id equals the interviewee id; it is passed to
     * every card parseData creates.
     */
    private boolean host;

    public KapaiMainPage(Bundle bundle) {
        super(bundle);
        intervieweeId = bundle.getString("kapai_interviewee_id");
        if (LoginManager.isLoggedIn()) {
            String uin = LoginManager.getLoginState().getUserId();
            if (uin.equals(intervieweeId)) {
                host = true;
            }
        }
    }

    /** The page's fragment has its own title bar. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public String buildUrl(Bundle bundle) {
        String intervieweeId = bundle.getString("kapai_interviewee_id");
        String options = AppConfig3.KAPAI_MAIN_URL;
        // A missing interviewee id becomes "userId=null" in the URL.
        String url = options + "?userId=" + intervieweeId;
        return new NativeUrlBuilder(bundle).build(url, "");
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // The header is added only on a first load or a refresh, so pages loaded later do not
        // repeat it.
        if (!isLoadingMore()) {
            KapaiMainSeriesTopCard header = new KapaiMainSeriesTopCard(this, "");
            // The header is filled from the whole response, not from a sub-object. host and the
            // listener are set only after fillData accepts it.
            if (header.fillData(json)) {
                header.setHost(host);
                header.setEventListener(getEventListener());
                cardList.add(header);
                cardMap.put(header.getType(), header);
            }
        }

        JSONArray array = json.optJSONArray("seriesInfo");
        if (array != null && array.length() > 0) {
            int count = array.length();
            for (int i = 0; i < count; ++i) {
                JSONObject obj = array.optJSONObject(i);

                KapaiMainSeriesCard card = new KapaiMainSeriesCard(this, "");
                // The interviewee id is set before fillData, but host is set only after fillData
                // succeeds.
                card.setIntervieweeId(intervieweeId);
                if (card.fillData(obj)) {
                    card.setHost(host);
                    card.setEventListener(getEventListener());
                    cardList.add(card);
                    cardMap.put(card.getType(), card);
                }
            }
        }

    }

    @Override
    public boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {

    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfKapaiMain.class;
    }

    protected void parseExtra(JSONObject json, JSONObject cards) {

    }
}
