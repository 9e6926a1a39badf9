package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;

import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page that the server builds: its URL comes from buildUrl, its JSON is read by parseData into
 * cards. The next page of a paging page is asked for with the "pagestamp" of the last answer and
 * appended by addMore.
 */
public abstract class NativePage extends BaseNativePage {

    protected Bundle bundle;
    /** the same list and map as cards and cardsById */
    protected List<BaseCard> cardList;
    protected HashMap<String, BaseCard> cardMap;
    protected NativePageConfig pageConfig;
    protected String rawData;
    protected JSONObject jsonData;
    protected long pageStamp;
    protected int nextPage;
    private boolean hasError = false;

    public NativePage(Bundle bundle) {
        super(bundle);
        this.bundle = this.arguments;
        this.cardList = this.cards;
        this.cardMap = this.cardsById;
    }

    /**
     * A page that builds no URL of its own is asked from the native page server under its page
     * name, or from the URL its arguments carry (URL_DATA_QURL).
     */
    public String buildUrl(Bundle bundle) {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(pageName)) {
            return null;
        }
        return new NativeUrlBuilder(bundle).build(AppConfig3.NATIVE_SERVER_URL, "nativepage/" + pageName + "?");
    }

    /**
     * The URL this page's data is asked from.
     */
    public String getRequestUrl() {
        return buildUrl(arguments);
    }

    @Override
    public String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = getRequestUrl();
        }
        return cacheKey;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isTimeout() {
        return getExpireTime() <= System.currentTimeMillis();
    }

    @Override
    public String buildContent(List<BaseCard> cards) {
        return "";
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return new LoadNativePageDataTask(this);
    }

    @Override
    public void onDataLoaded(String json) {
    }

    @Override
    public void setJsonData(JSONObject jsonObject) {
        cards.clear();
        cardsById.clear();
        jsonText = jsonObject.toString();
        json = jsonObject;
        loadState = 1;
        parseData(jsonObject);
    }

    /**
     * Reads what every answer carries: the expiry (in seconds), the stamp of the next page (0
     * when there is none) and the list of its cards ("cardlist"), each handed with the whole
     * answer to addCardFromJson.
     */
    public void parseData(JSONObject jsonObject) {
        rawData = jsonText;
        jsonData = jsonObject;
        setExpireTime(jsonObject.optLong("expireTime") * 1000);
        pageStamp = jsonObject.optLong("pagestamp");
        version = pageStamp;
        JSONArray cardList = jsonObject.optJSONArray("cardlist");
        for (int i = 0; cardList != null && i < cardList.length(); i++) {
            JSONObject cardJson = cardList.optJSONObject(i);
            if (cardJson != null) {
                addCardFromJson(cardJson, jsonObject);
            }
        }
        parseCards(jsonObject);
    }

    /**
     * Makes the page's cards from the whole answer, for pages that read their list themselves.
     */
    public void parseCards(JSONObject jsonObject) {
    }

    /**
     * Makes the card that an entry of "cardlist" names (its "type"), with its data from the
     * answer; a page that builds cards this way says which.
     */
    protected void addCardFromJson(JSONObject cardJson, JSONObject contentJson) {
    }

    @Override
    public void copyFrom(BaseNativePage page) {
        super.copyFrom(page);
        if (page instanceof NativePage) {
            NativePage other = (NativePage) page;
            this.pageStamp = other.pageStamp;
            this.nextPage = other.nextPage;
            this.rawData = other.rawData;
            this.jsonData = other.jsonData;
            this.pageConfig = other.pageConfig;
            copyFrom(other, true);
        }
    }

    /**
     * A page that keeps data of its own besides its cards takes it here from the page just loaded
     * (fromCacheFirst: the loaded page replaces what this one shows).
     */
    public void copyFrom(NativePage fresh, boolean fromCacheFirst) {
    }

    /**
     * Appends the cards of the next page and takes its stamp.
     */
    @Override
    public boolean addMore(NativePageData page) {
        if (!(page instanceof NativePage)) {
            return false;
        }
        NativePage other = (NativePage) page;
        for (BaseCard card : other.cards) {
            card.rebindPage(this);
            cards.add(card);
        }
        cardsById.putAll(other.cardsById);
        this.pageStamp = other.pageStamp;
        this.version = other.version;
        return true;
    }

    /**
     * A page made for "nextpage" carries only the next part of its list.
     */
    public boolean isLoadMorePage() {
        return arguments != null && "nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"));
    }

    public boolean hasError() {
        return hasError;
    }

    public void setError(boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * The page's load failed (error: why).
     */
    public void onError(String error) {
        setError(true);
    }

    @Override
    public void serialize(OutputStream out) {
        if (jsonText != null) {
            try {
                out.write(jsonText.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bundle getBundle() {
        return arguments;
    }

    public EventListener getEventListener() {
        return getListener();
    }

    public NativePageConfig getPageConfig() {
        return pageConfig;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * Adds request parameters to this page's arguments, where NativeUrlBuilder appends them
     * (URL_EXTRA_PARAMS).
     */
    public void addExtraParams(Map<String, String> params) {
        Bundle extra = arguments.getBundle("URL_EXTRA_PARAMS");
        if (extra == null) {
            extra = new Bundle();
            arguments.putBundle("URL_EXTRA_PARAMS", extra);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            extra.putString(e.getKey(), e.getValue());
        }
    }

    /**
     * Writes changes made to the page's JSON back into its text, so that the page saved to the
     * cache shows them.
     */
    public void applyPendingUpgrade() {
        if (jsonData != null) {
            jsonText = jsonData.toString();
            rawData = jsonText;
        }
    }
}
