/*
 * Holds the card model of the find page. `setJsonData` rebuilds the cards from server JSON in a
 * fixed order: the entrance card from "topList", the ad card, the cards from "topCard", then each
 * stream entry. It records each stream entry as a `FindPageCardItem`, and then writes the page
 * JSON to two caches on background IO tasks. `insertCards` merges a newly loaded page in front of
 * existing content, keeping at most 100 cards. `restoreFromCache` rebuilds cards from saved stream
 * items and, when asked, from cached header JSON. Cards share the page's event listener and are
 * created by the find-page card factories.
 */
package com.qq.reader.module.findpage.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.RebindNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.cache.FindPageCacheManager;
import com.qq.reader.module.findpage.cache.FindPageFileCache;
import com.qq.reader.module.findpage.model.FindPageCardItem;
import com.qq.reader.module.findpage.card.FindPageADCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.findpage.card.FindPageHotCommentCard;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.findpage.card.FindPageTitleCard;
import com.qq.reader.module.findpage.card.base.TopCard;
import com.qq.reader.module.findpage.card.factory.FindPageCardFactory;
import com.qq.reader.module.findpage.card.factory.FindPageTopCardFactory;
import com.qq.reader.module.findpage.fragment.FindPageFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageNativePage extends RebindNativePage
{

    /**
     * Stream entries seen by the last `setJsonData` call, kept with their raw JSON so
     * `rebuildCards` can recreate them later.
     */
    private ArrayList<FindPageCardItem> cardList = new ArrayList();

    public FindPageNativePage(Bundle argument)
    {
        super(argument);
    }

    @Override
    public String buildUrl(Bundle argument)
    {
        // Defaults to pagetype 1 when there are no arguments or no "pageIndex"; for example, a
        // "pageIndex" of 2 produces the URL suffix "?pagetype=2".
        int pageType = 1;
        if (argument != null)
        {
            pageType = argument.getInt("pageIndex", 1);
        }
        return AppConfig3.FIND_PAGE_URL + "?pagetype=" + pageType;
    }

    @Override
    public void setJsonData(JSONObject jsonObject)
    {
        // Both lists are cleared first so the page reflects only this response. A null JSON leaves
        // the page empty and writes no cache.
        cards.clear();
        cardList.clear();
        if (jsonObject != null)
        {
            // The call order fixes the on-screen order: entrance card, ad card, top cards, then
            // stream cards.
            addTopListCards(jsonObject, true);
            addTopCard(jsonObject);
            addDiscoverStream(jsonObject);
            saveTopListCache(jsonObject);
            saveTopCache(jsonObject);
        }
    }

    /**
     * `isFromNet` is forwarded to the entrance card: true for a server response, false when
     * rebuilding from cache.
     */
    private void addTopListCards(JSONObject pageJsonObject, boolean isFromNet)
    {
        int pageHead = 0;
        JSONArray topListArray = pageJsonObject.optJSONArray("topList");
        if (topListArray != null && topListArray.length() > 0)
        {
            FindPageEntranceCard topCard = new FindPageEntranceCard(this,
                    "FindPageEntranceCard", isFromNet);
            topCard.setEventListener(getListener());
            topCard.fillData(pageJsonObject);
            if (topCard.isDataReady())
            {
                // Added only when `fillData` leaves the card ready, so incomplete data produces no
                // entrance card.
                cards.add(topCard);
            }
        }

        // 第一个广告条
        JSONObject adJson = pageJsonObject.optJSONObject("adinfos");
        if (adJson != null)
        {
            // `pageHead` is the number of ads. A missing "ads" array or an empty one gives 0, and
            // no ad card is added.
            pageHead = adJson.optJSONArray("ads") != null ? adJson.optJSONArray("ads").length() : 0;
            if (pageJsonObject != null && pageHead > 0)
            {
                FindPageADCard adCard = new FindPageADCard(this, "FindPageADCard");
                adCard.setEventListener(getListener());
                adCard.fillData(pageJsonObject);
                if (adCard.isDataReady())
                {
                    cards.add(adCard);
                }
            }
        }
    }

    private void addTopCard(JSONObject pageJsonObject)
    {
        // Any failure is swallowed, so a malformed "topCard" block only loses the top cards while
        // cards added earlier stay.
        try
        {
            JSONObject topCards = pageJsonObject.optJSONObject("topCard");
            if (topCards != null)
            {
                int style = topCards.optInt("style");
                JSONObject data = topCards.optJSONObject("data");
                int pagetype = topCards.optInt("pagetype", 1);
                int origin = getOrigins(topCards);
                if (data != null)
                {
                    // Top cards are created with an empty id; a missing "pagetype" defaults to 1
                    // here, unlike the stream entries, which default to 0.
                    List<BaseCard> baseCards = FindPageTopCardFactory.createTopCards(this, style, data, "",
                            pagetype, origin);
                    addCards(baseCards);
                }
            }
        } catch (Exception e)
        {
            // ignore
        }
    }

    private void addDiscoverStream(JSONObject pageJsonObject)
    {
        JSONArray discoverStreamArray = pageJsonObject.optJSONArray("dicoverstream");
        if (discoverStreamArray != null && discoverStreamArray.length() > 0)
        {
            for (int i = 0; i < discoverStreamArray.length(); i++)
            {
                // Each entry has its own try block, so one bad element is logged and skipped
                // without stopping the rest. For example, a non-object element makes `card` null
                // and throws on `optInt`.
                try
                {
                    JSONObject card = discoverStreamArray.optJSONObject(i);
                    int style = card.optInt("style");
                    String id = card.optString("id");
                    int pagetype = card.optInt("pagetype");
                    JSONObject data = card.optJSONObject("data");
                    int origin = getOrigins(card);
                    if (data != null)
                    {
                        List<BaseCard> baseCards = FindPageCardFactory.createCards(this, style,
                                data, id, pagetype, card.toString(), origin);
                        addCards(baseCards);

                        // record discover stream
                        recordDiscoverStream(id, style, card.toString());
                    }
                } catch (Exception e)
                {
                    Logger.e("NativeServerPageOfFindPage1", e.getMessage());
                }
            }
        }
    }

    private void saveTopListCache(final JSONObject pageJsonObject)
    {
        JSONArray topListArray = pageJsonObject.optJSONArray("topList");
        // The whole page JSON is saved under "findpage" only when "topList" is non-empty.
        // `restoreCacheData` loads the same key when no runtime copy is passed in.
        if (topListArray != null && topListArray.length() > 0)
        {
            // cache for topList only
            ReaderIOTask task = new ReaderIOTask()
            {
                @Override
                public void run()
                {
                    super.run();
                    FindPageFileCache
                            .getInstance().save("findpage", pageJsonObject.toString());
                }
            };
            TaskScheduler.getInstance().addTask(task);
        }
    }

    private void saveTopCache(final JSONObject pageJsonObject)
    {
        // cache for topCard
        ReaderIOTask task = new ReaderIOTask()
        {
            @Override
            public void run()
            {
                super.run();
                FindPageCacheManager
                        .getInstance().save("findpagetop",
                        pageJsonObject.toString());
            }
        };
        // Both cache writes run as scheduled IO tasks, so `setJsonData` does not write the files
        // on the calling thread.
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Accepts either a whole loaded page, whose cards are merged in at `index`, or a single card,
     * which is rebound to this page and inserted. It returns false for anything else or for a page
     * without cards.
     */
    public boolean insertCards(int index, NativePageData nativePageData)
    {
        if (nativePageData instanceof NativePageBase)
        {
            List<BaseCard> baseCards = ((NativePageBase) nativePageData).getCards();
            if (baseCards != null && baseCards.size() > 0)
            {
                removeNonPersistentCards();

                // Read after the headers are removed, so the refresh card is added only when the
                // page still has older content.
                boolean hadCards = hasCards();
                if (hadCards)
                {
                    FeedRecommendRefreshCard refreshCard = new FeedRecommendRefreshCard(this, "findpagerefresh");
                    refreshCard.setEventListener(getListener());
                    // The refresh card is appended to the new batch, so after insertion it sits
                    // between the new cards and the older content.
                    baseCards.add(refreshCard);
                }
                cards.addAll(index, baseCards);

                // 控制内存增长
                trimCards();
                return true;
            }
        }
        else if (nativePageData instanceof BaseCard)
        {
            BaseCard baseCard = (BaseCard) nativePageData;
            if (cards != null)
            {
                baseCard.rebindPage(this);
                cards.add(index, baseCard);
                return true;
            }
        }
        return false;
    }

    private void trimCards()
    {
        if (cards != null && cards.size() > 0)
        {
            int size = cards.size();
            int max = 100;
            if (size > max)
            {
                // Keeps the first 100 cards and clears the tail through the sublist view, which
                // removes the cards from `cards` itself.
                cards.subList(max, size).clear();
            }
        }
    }

    /**
     * Removes the header cards (refresh, entrance, top, ad and title cards).
     */
    private void removeNonPersistentCards()
    {
        if (cards != null && cards.size() > 0)
        {
            // Uses the iterator's `remove` because removing from the list inside a for-each loop
            // would throw `ConcurrentModificationException`.
            Iterator<BaseCard> iterator = cards.iterator();
            while (iterator.hasNext())
            {
                BaseCard card = iterator.next();
                boolean isHeaderCard = card instanceof FeedRecommendRefreshCard
                        || card instanceof FindPageEntranceCard
                        || card instanceof TopCard || card instanceof FindPageADCard
                        || card instanceof FindPageTitleCard;
                if (isHeaderCard)
                {
                    iterator.remove();
                }
            }
        }
    }

    public boolean hasCards()
    {
        return cards != null && cards.size() > 0;
    }

    public void addCards(List<BaseCard> baseCards)
    {
        // Null entries from the factory are skipped, and every kept card gets this page's event
        // listener before being added.
        if (baseCards != null && baseCards.size() > 0)
        {
            for (int i = 0; i < baseCards.size(); i++)
            {
                BaseCard item = baseCards.get(i);
                if (item != null)
                {
                    item.setEventListener(getListener());
                    cards.add(item);
                }
            }
        }
    }

    private void recordDiscoverStream(String id, int style, String originData)
    {
        if (originData != null)
        {
            FindPageCardItem cardItem = new FindPageCardItem();
            // A null or empty id is stored as an empty string, and the timestamp records when the
            // entry was recorded, not when it was published.
            cardItem.setCardId(TextUtils.isEmpty(id) ? "" : id);
            cardItem.setTimestamp(System.currentTimeMillis());
            cardItem.setStyle(style);
            cardItem.setDbId(-1L);
            cardItem.setOriginData(originData);
            cardList.add(cardItem);
        }
    }

    public ArrayList<FindPageCardItem> getDiscoverStreamList()
    {
        // Returns the field itself, not a copy, so the next `setJsonData` call clears what callers
        // hold.
        return cardList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler)
    {
        super.onActivityResult(requestCode, resultCode, data, handler);
        if (cards != null && cards.size() > 0)
        {
            for (BaseCard card : cards)
            {
                // Only hot-comment cards are forwarded the result, and only for request code
                // 20201.
                if (card != null && card instanceof FindPageHotCommentCard
                        && requestCode == 20201)
                {
                    ((FindPageHotCommentCard) card).onActivityResult(requestCode, resultCode,
                            data, handler);
                }
            }
        }
    }

    /**
     * Does nothing when `cardList` is null. With `from` equal to 0, header cards are restored
     * first (only on an empty page), so they precede the rebuilt stream cards. Any other exception
     * type aborts the remaining restore and is only printed.
     */
    public void restoreFromCache(ArrayList<FindPageCardItem> cardList, final int from, String runtimeTopListCache,
            String runtimeTopCache)
    {
        if (cardList != null)
        {
            try
            {
                if (from == 0)
                {
                    restoreCacheData(runtimeTopListCache, runtimeTopCache);
                }
                rebuildCards(cardList);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void rebuildCards(ArrayList<FindPageCardItem> cardList)
    {
        if (cardList != null && cardList.size() > 0)
        {
            for (FindPageCardItem cardItem : cardList)
            {
                // A `JSONException` from one saved item skips only that item. Other exceptions
                // escape to `restoreFromCache` and stop the loop.
                try
                {
                    String originData = cardItem.getOriginData();
                    JSONObject dataJsonObject = new JSONObject(originData);
                    if (dataJsonObject != null)
                    {
                        int style = dataJsonObject.optInt("style");
                        JSONObject data = dataJsonObject.optJSONObject("data");
                        String id = dataJsonObject.optString("id");
                        int pagetype = dataJsonObject.optInt("pagetype");
                        int origin = getOrigins(dataJsonObject);
                        List<BaseCard> baseCards = FindPageCardFactory.createCards(this, style, data, id,
                                pagetype, originData.toString(), origin);
                        addCards(baseCards);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 使用本地缓存组装卡片
     */
    private void restoreCacheData(String cachedTopListStr, String cachedTopStr)
    {
        // Runs only on an empty page so restored header cards are never added twice.
        if (cards == null || (cards != null && cards.size() <= 0))
        {
            if (TextUtils.isEmpty(cachedTopListStr))
            {
                // Without a runtime copy, the top-list JSON is read from the file cache written by
                // `saveTopListCache`.
                cachedTopListStr = FindPageFileCache.getInstance().load("findpage");
            }
            if (!TextUtils.isEmpty(cachedTopListStr))
            {
                JSONObject cachedTopListJson = null;
                try
                {
                    cachedTopListJson = new JSONObject(cachedTopListStr);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (cachedTopListJson != null)
                {
                    addTopListCards(cachedTopListJson, false);
                }
                else
                {
                    // An unparseable top-list cache returns early, which also skips the top-card
                    // restore below.
                    return;
                }
            }

            // The top-card JSON comes only from the caller; this method has no file fallback for
            // it.
            if (!TextUtils.isEmpty(cachedTopStr))
            {
                JSONObject cachedTopJson = null;
                try
                {
                    cachedTopJson = new JSONObject(cachedTopStr);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (cachedTopJson != null)
                {
                    addTopCard(cachedTopJson);
                }
            }
        }
    }

    private static int getOrigins(JSONObject dataJsonObject)
    {
        int origins = 0;
        if (dataJsonObject != null && dataJsonObject.has("origins"))
        {
            // Returns 0 when "origins" is absent.
            origins = dataJsonObject.optInt("origins");
        }
        return origins;
    }

    @Override
    public Class getFragmentClass()
    {
        return FindPageFragment.class;
    }

    @Override
    public boolean addMore(NativePageData nativePageData)
    {
        return super.addMore(nativePageData);
    }

    @Override
    public void copyFrom(BaseNativePage basePage)
    {
        super.copyFrom(basePage);
    }

    @Override
    public void applyPage(NativePageBase mNextPage, boolean showRedPoint)
    {
    }

    @Override
    public void setExpireTime(long time)
    {
        // Stores the expiry time, but `isTimeout` ignores it and always reports a timeout.
        expireTime = time;
    }

    @Override
    public boolean isTimeout()
    {
        return true;
    }

    @Override
    public boolean isAutoRefresh()
    {
        // This page never requests automatic refresh.
        return false;
    }
}
