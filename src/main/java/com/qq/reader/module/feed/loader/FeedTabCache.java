/*
 * Keeps per-channel feed tab lists in one shared instance, which registers itself for account
 * changes when it is created. loadFeedTabs gets the default tabs from a bundled JSON asset through
 * readLocalTabs. For the "feed" channel it then asks a FeedTabLoader for its cache entry and for
 * the tab list it builds from those defaults and that entry. The getters only read what that call
 * stored. An account change empties the entry and resolved-tab maps, so loadFeedTabs must run
 * again before getTabs or getResolvedTabs return anything.
 */
package com.qq.reader.module.feed.loader;

import com.qq.reader.appconfig.account.AccountListener;
import com.qq.reader.appconfig.account.AccountManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedTabCache implements AccountListener {
    private static final String className = FeedTabCache.class.getSimpleName();

    private static FeedTabCache instance = new FeedTabCache();

    public static FeedTabCache getInstance() {
        return instance;
    }

    private FeedTabCache() {
        AccountManager.getInstance().addListener(this);
    }

    /**
     * Default tabs parsed from the asset, by channel; an account change does not clear this map.
     */
    private Map<String, List<FeedTabInfo>> tabsCache = new HashMap<>();

    /**
     * Loader cache entries by channel; they supply both the raw tab list and the last selected id.
     */
    private Map<String, FeedTabInfoBundle> entries = new HashMap<>();

    /**
     * Tab lists the loader built from the defaults plus the entry, by channel.
     */
    private Map<String, List<FeedTabInfo>> resolvedTabs = new HashMap<>();

    public void loadFeedTabs(String channelId, FeedTabLoader.TabParser parser) {
        // The read, build and store steps run under the class lock, so two loads cannot interleave
        // their puts. A failure is printed, and the maps keep whatever was stored before the
        // failing step.
        synchronized (FeedTabCache.class) {
            try {
                List<FeedTabInfo> defaultTabs = readLocalTabs(channelId, parser, true);
                // Only the "feed" channel gets an entry and resolved tabs; for any other channel
                // readLocalTabs returns null and nothing is stored.
                if ("feed".equals(channelId)) {
                    FeedTabLoader loader = new FeedTabLoader(null, channelId, parser);
                    FeedTabInfoBundle entry = loader.getCacheEntry();
                    entries.put(channelId, entry);
                    List<FeedTabInfo> builtTabs = loader.buildTabList(defaultTabs, entry);
                    resolvedTabs.put(channelId, builtTabs);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached defaults when present and useCache is true. Otherwise, for "feed", it
     * parses the asset and overwrites the cache. It returns null for any other channel and on any
     * read or parse failure.
     */
    public List<FeedTabInfo> readLocalTabs(String channelId, FeedTabLoader.TabParser parser, boolean useCache) {
        try {
            List<FeedTabInfo> defaultTabs = tabsCache.get(channelId);
            if (defaultTabs != null && useCache)
                return defaultTabs;

            if ("feed".equals(channelId)) {
                String jsonString = DisplayUtils.AssetUtil.readText("tabs/feed_local_tabs.json");
                JSONObject json = new JSONObject(jsonString);

                defaultTabs = parser.parseTabs(json);
                tabsCache.put(channelId, defaultTabs);
                return defaultTabs;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAccountChanged() {
        // tabsCache is not cleared, so the asset is not read again after a switch.
        entries.clear();
        resolvedTabs.clear();
    }

    public List<FeedTabInfo> getTabs(String channel) {
        FeedTabInfoBundle bundle = entries.get(channel);
        return bundle != null ? bundle.tabInfos : null;
    }

    public List<FeedTabInfo> getResolvedTabs(String channel) {
        return resolvedTabs.get(channel);
    }

    /**
     * Returns "" rather than null when the channel has no entry.
     */
    public String getSelectedTab(String channel) {
        FeedTabInfoBundle bundle = entries.get(channel);
        return bundle != null ? bundle.lastSelectedId : "";
    }

    public void setSelectedTab(String channel, String id) {
        try {
            // If the channel has no entry, the id is not stored; the exception is caught and
            // printed.
            FeedTabInfoBundle bundle = entries.get(channel);
            bundle.lastSelectedId = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
