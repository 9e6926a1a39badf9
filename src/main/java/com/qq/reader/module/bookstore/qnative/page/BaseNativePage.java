/*
 * Holds the state of one native book-store page: launch arguments, the cards built from the
 * server's JSON, that JSON and its text, expiry timing and a weakly held listener. Subclasses turn
 * JSON into cards in setJsonData and supply the data task. A freshly loaded page is moved into the
 * shown one through fillData and copyFrom, which destroy the old cards and take over the new
 * page's card objects. Many boolean queries are chains of overridable defaults, so overriding one
 * link changes every query built on it. saveToCache writes the serialized page on a background IO
 * task.
 */
package com.qq.reader.module.bookstore.qnative.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.stat.newstat.StatSource;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.stat.newstat.card.StatEvent;
import com.qq.reader.module.bookstore.qnative.CardHost;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseNativePage implements StatSource, NativePageData,
        CardHost {

    protected Bundle arguments = null;

    protected String cacheKey = null;

    protected HashMap<String, String> headers = null;

    protected int maxCount = 1000;

    protected String pageName;

    /**
     * Built in the Bundle constructor and read by computeKeyHash, so a page made with the
     * no-argument constructor has no key until copyFrom sets one.
     */
    public String pageKey = null;

    protected List<BaseCard> cards = new ArrayList<BaseCard>();
    protected HashMap<String, BaseCard> cardsById = new HashMap<String, BaseCard>();
    protected NativePageConfig pageData;

    /**
     * Held weakly so the page does not keep the listener alive; getListener returns null once the
     * listener has been collected.
     */
    private WeakReference<EventListener> listenerRef = null;

    protected String sourceTag;

    /**
     * Set only by loadFromJson.
     */
    private boolean fromCache;

    protected long expireTime = 0;
    protected long version = 1;
    protected int loadType;
    protected long loadState = 0;

    protected StatEvent statInfo;
    /**
     * 缓存的原始字符
     */
    public String jsonText = "";

    /**
     * 原始对象
     */
    public JSONObject json = null;


    protected BaseNativePage() {
    }

    protected BaseNativePage(Bundle arguments) {
        // A null Bundle is replaced by an empty one, so the reads below and getUrl never meet a
        // null Bundle.
        this.arguments = arguments != null ? arguments : new Bundle();
        this.pageName = this.arguments.getString("KEY_JUMP_PAGENAME");
        // String concatenation turns missing values into the text "null": pageName "a", no action
        // tag and action id 5 give the key "anull5".
        this.pageKey = this.pageName + this.arguments.getString("KEY_ACTIONTAG") + this.arguments.get("KEY_ACTIONID");
        this.statInfo = createStatInfo(this.arguments);
    }

    public JSONObject getJson() {
        return json;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public boolean isCacheable() {
        return false;
    }

    public void setExpireTime(long expireTime) {
        // The cap is now plus 172,800,000 ms (two days). A later time is clamped to that cap, and
        // zero or a negative value means one minute from now: with now at 1,000,000 ms, passing 0
        // stores 1,060,000.
        long maxTime = System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000;
        if (expireTime > maxTime)
            this.expireTime = maxTime;
        else {
            if (expireTime > 0)
                this.expireTime = expireTime;
            else
                this.expireTime = System.currentTimeMillis() + 60 * 1000;
        }
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Builds a new, unloaded page through the factory from the same arguments and listener; no
     * cards or JSON are copied.
     */
    public BaseNativePage createCopy() {
        return NativePageFactory.getInstance().createPage(arguments, getListener());
    }

    public Bundle getArguments() {
        return arguments;
    }

    public boolean isSameData(BaseNativePage page) {
        // The other page's config does the comparison; a page without pageData never counts as the
        // same.
        return page.pageData != null ? page.pageData.isSame(pageData): false;
    }

    /**
     * Takes over the other page's card objects themselves, not copies, after telling each current
     * card it should be destroyed. Exceptions are printed, not thrown, so a copy can finish partly
     * done. Arguments, headers, sourceTag, fromCache and cacheKey are not copied here.
     */
    public void copyFrom(BaseNativePage page) {
        this.maxCount = page.maxCount;
        this.pageKey = page.pageKey;
        this.pageName = page.pageName;

        try {
            if (page.cards != null) {
                try {
                    for (int i=0; i<cards.size(); i++) {
                        this.cards.get(i).onCardShouldDestroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.cards.clear();
                for (BaseCard card : page.cards) {
                    this.cards.add(card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (page.cardsById != null) {
                try {
                    for (Map.Entry<String,BaseCard> entry: this.cardsById.entrySet()) {
                        entry.getValue().onCardShouldDestroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.cardsById.clear();
                for (Map.Entry<String,BaseCard> entry: page.cardsById.entrySet()) {
                    String key = entry.getKey();
                    BaseCard card = entry.getValue();
                    this.cardsById.put(key, card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses this page's config object if it has one and copies the fields into it; a null
        // source config leaves the current config untouched.
        if (page.pageData != null) {
            if (this.pageData == null) {
                this.pageData = new NativePageConfig();
            }
            this.pageData.copyFrom(page.pageData);
        }

        this.expireTime = page.expireTime;
        this.version = page.version;
        this.jsonText = page.jsonText;
        this.json = page.json;
        this.loadState = page.loadState;
    }

    public NativePageConfig getPageData() {
        return pageData;
    }

    public void setListener(EventListener l) {
        // Pushes the listener to every non-null card already held; cards added later do not get it
        // from here.
        listenerRef = new WeakReference<EventListener>(l);
        for (BaseCard card : cards)
            if (card != null)
                card.setEventListener(l);
    }

    public EventListener getListener() {
        return listenerRef.get();
    }


    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public List<BaseCard> getCardList() {
        return cards;
    }

    /**
     * 1 once the page holds an answer of the server, else 0.
     */
    public long getLoadState() {
        return loadState;
    }

    public List<BaseCard> getCards() {
        return cards;
    }

    public HashMap<String, BaseCard> getCardsById() {
        return cardsById;
    }

    public int computeKeyHash() {
        // Depends on pageKey being set; see the Bundle constructor and copyFrom.
        return pageKey.hashCode();
    }

    public int getKeyHash() {
        return computeKeyHash();
    }

    public abstract String buildContent(List<BaseCard> cards);

    public abstract BaseNativeDataTask createDataTask();

    public abstract void onDataLoaded(String json);

    public abstract void setJsonData(JSONObject jsonObject);

    public abstract boolean isTimeout();

    public abstract boolean isCacheEnabled();

    public boolean isFromCache() {
        return fromCache;
    }

    public void loadFromJson(JSONObject jsonObject, boolean fromCache) {
        // Stored before setJsonData runs, so a subclass can check isFromCache while it builds
        // cards.
        this.fromCache = fromCache;
        setJsonData(jsonObject);
    }

    public boolean isExpired(JSONObject json) {
        boolean bool = false;
        try {
            // The field holds seconds and is turned into milliseconds: 1700 becomes 1,700,000. A
            // missing field reads as 0 and so counts as expired, and a null json throws, which is
            // caught and also counts as expired.
            long expireTime = json.optLong("expireTime") * 1000;
            long nowLocal = System.currentTimeMillis();
            if (expireTime <= nowLocal)
                bool = true;
        } catch (Exception e) {
            bool = true;
        }
        return bool;
    }

    public String getUrl() {
        if (arguments != null) {
            return arguments.getString("URL_DATA_QURL");
        }
        return null;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void refreshCards() {
        if (cards != null) {
            for (BaseCard card : cards)
                card.refresh();
        }
    }

    /**
     * Whether the page may be pulled to load again.
     */
    public boolean isRefreshable() {
        return isPullRefreshEnabled();
    }

    /**
     * isRefreshable, as pages of another version name it.
     */
    public boolean isPullRefreshEnabled() {
        return true;
    }

    /**
     * Whether a page shown from its cache is asked again once it has timed out.
     */
    public boolean needsRefresh() {
        // With the default isAutoRefresh this is just isTimeout.
        return isAutoRefreshable() && isTimeout();
    }

    /**
     * Whether a timed-out page asks again by itself (isAutoRefresh, as pages of another version name it).
     */
    public boolean isAutoRefreshable() {
        return isAutoRefresh();
    }

    public boolean isAutoRefresh() {
        return true;
    }

    /**
     * Whether the screen that shows the page shows its title bar.
     */
    public boolean isTitleBarVisible() {
        return true;
    }

    /**
     * Whether an answer of the server is the page's data; one that is not goes the way of a failed load.
     */
    public boolean acceptsResponse(JSONObject json) {
        return true;
    }

    public void onRestoreState(Bundle outState) {

    }

    public long getVersion() {
        return version;
    }

    public boolean hasUpdate() {
        // The version starts at 1; hasNextPage, hasMore, isLastPage and isLoadingMore all rest on
        // this test, so a page at version 1 reports no more data.
        return version > 1;
    }

    /**
     * Why the page is loaded (1001: the user asked for it again).
     */
    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /**
     * The user asked for the page again (loadType 1001, a pull): the page is told (onRefresh)
     * before it is asked.
     */
    public void loadPage(int loadType) {
        setLoadType(loadType);
        if (loadType == 1001) {
            onRefresh(null);
        }
    }

    /**
     * A pull asks for the page again; a page re-reads here what it keeps beside its answer.
     */
    public void onRefresh(String msg) {
    }

    /**
     * A page has more to load while its last answer named a next page (a stamp above 1).
     */
    public boolean hasMore() {
        return hasNextPage();
    }

    /**
     * hasMore, as pages of another version name it.
     */
    public boolean hasNextPage() {
        return hasUpdate();
    }

    /**
     * Whether the page holds cards to show.
     */
    public boolean hasValidData() {
        return !isEmptyPage();
    }

    public boolean isLastPage() {
        return !hasMore();
    }

    public boolean isLoadingMore() {
        // A double negation, so this always equals hasMore.
        return !isLastPage();
    }

    /**
     * Takes the data of a freshly loaded page, then hands the page's own step the answer it held
     * before (savedObject, null at first) and the new one (rootObject).
     */
    public void fillData(BaseNativePage page) {
        // The current json is kept first because copyFrom overwrites it with the new page's json.
        JSONObject saved = json;
        copyFrom(page);
        fillData(saved, json);
    }

    protected void fillData(JSONObject savedObject, JSONObject rootObject) {
    }

    @Override
    public boolean addMore(NativePageData page) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            Handler handler) {

    }

    public Intent getResultIntent() {
        return null;
    }

    public void onStart() {

    }

    public Class getFragmentClass() {
        return NativePageFragmentforOther.class;
    }

    public boolean isEmptyPage() {
        return noClubCards();
    }

    /**
     * isEmptyPage, as club pages of another version name it (a page without comment cards).
     */
    public boolean noClubCards() {
        // A page whose only card is a placeholder BaseEmptyCard also counts as empty.
        return cards == null
                || cards.size() == 0
                || (cards.size() == 1 && cards.get(0) instanceof BaseEmptyCard);
    }

    /**
     * Writes on a background IO task, so callers return at once and failures are only printed.
     */
    public void saveToCache() {
        TaskScheduler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                try {
                    String cacheKey = BaseNativePage.this.getCacheKey();
                    // Writes only when the loader already gives a cache for this key and the page
                    // holds parsed JSON.
                    if (NativePageLoader.getInstance().getCache(cacheKey) == null)
                        return;
                    if (BaseNativePage.this.json == null)
                        return;
                    // jsonText is refreshed from json before serializing, since the JSON page's
                    // serialize writes jsonText.
                    BaseNativePage.this.jsonText = BaseNativePage.this.json.toString();
                    if (cacheKey == null)
                        return;
                    ByteArrayOutputStream outstream = null;
                    ByteArrayInputStream instream = null;
                    try {
                        outstream = new ByteArrayOutputStream();
                        // The page's bytes are buffered in memory and handed to the loader as an
                        // input stream; both streams are closed in finally.
                        BaseNativePage.this.serialize(outstream);
                        instream = new ByteArrayInputStream(outstream
                                .toByteArray());
                        NativePageLoader.getInstance().saveCache(cacheKey, instream, null);
                    } finally {
                        if (instream != null)
                            instream.close();
                        if (outstream != null)
                            outstream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void destroyCards() {
        // Unlike copyFrom, the list is not cleared afterwards, so the destroyed cards stay in it.
        for (BaseCard card : cards)
            card.onCardShouldDestroy();
    }

    public void reportStat() {
        StatReporter.report(this);
    }

    protected StatEvent createStatInfo(Bundle arguments) {
        return new JumpStatInfo(arguments);
    }

    @Override
    public StatEvent getStatInfo() {
        return statInfo;
    }

    @Override
    public StatSource getParentStat() {
        return null;
    }

    public void onReportSuccess(boolean duringRedirect, long execTime) {

    }

    public void onReportFinallyError(boolean duringRedirect, Exception e, long execTime) {

    }

    public void onReportFirstTimeError(Exception e, long execTime) {

    }

    public boolean isFirstPage(int loadingPageIndex) {
        return loadingPageIndex == 0;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    //currently this is linear search, should it be optimized
    public int indexOfCard(String tag) {
        // A tag that is not in cardsById looks up null, which yields -1 unless cards holds a null
        // element.
        return cards.indexOf(this.cardsById.get(tag));
    }
}
