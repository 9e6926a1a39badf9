/*
 * Keeps a process-wide table of ad positions, one per slot name, and wires each position to an ad
 * source and a load strategy built from a server config. loadConfig parses the vip and free blocks
 * into AdItem maps. It then picks a source and a strategy for every slot in AdSlotUtils.SLOTS,
 * based on the adType argument. setShowPosition and setPageMode push the reading chapter and the
 * page mode into any online-book source, and loadConfig reapplies both so their values survive a
 * reload. The position table is guarded by a private lock, and release frees every position and
 * drops the singleton, so the next getInstance starts empty.
 */
package com.qq.reader.module.readpage.business.gdt;

import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.policy.source.AdSource;
import com.qq.reader.module.readpage.business.gdt.policy.source.MapAdSource;
import com.qq.reader.module.readpage.business.gdt.policy.source.OnlineBookAdSource;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.ChapterStepLoadStrategy;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.IntervalLoadStrategy;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.MonotonicLoadStrategy;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.PositionOrderLoadStrategy;
import com.qq.reader.module.readpage.business.gdt.policy.load.impl.PositionStepLoadStrategy;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.module.readpage.business.gdt.position.TemplateAdPosition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GdtAdManager {
    private static GdtAdManager instance;
    public static String TAG = "GDTAdvManager";
    private String freeReadTip = "";
    private String removeAdGuide;
    private String removeAdUrl;

    private Map<String, AdItem> vipAds;
    private Map<String, AdItem> freeAds;

    /**
     * Keyed by slot name; getPosition creates entries lazily, and release is the only place that
     * removes them.
     */
    private HashMap<String, AdPosition> positions = new HashMap<>();

    /**
     * -1 means not set yet; loadConfig only pushes this value again once it has been set.
     */
    private int showPosition = -1;
    /**
     * Stored so that sources built by a later loadConfig also receive it.
     */
    private int pageMode = -1;

    private boolean enabled = false;  // 广告配置是否生效
    private boolean paused = false;   // 广告是否暂停

    private final Object lock = new Object();

    /**
     * Synchronized on the class, so two threads cannot both create an instance; release sets the
     * field back to null.
     */
    public static synchronized GdtAdManager getInstance() {
        if (instance == null) {
            Logger.d(TAG, "===new GDTAdvManager()===");
            instance = new GdtAdManager();
        }
        return instance;
    }

    //获取广告位，没有则创建一个
    public AdPosition getPosition(String slot) {
        AdPosition position = null;
        // A null or empty slot returns null and never creates an entry.
        if (TextUtils.isEmpty(slot)) {
            return null;
        }
        // The first lookup is a plain read under the lock. On a miss, the second lookup inside the
        // creating block keeps two threads from both creating a position for the same slot.
        synchronized (lock) {
            position = this.positions.get(slot);
        }
        if (position == null) {
            synchronized (lock) {
                position = this.positions.get(slot);
                if (position == null) {
                    position = new TemplateAdPosition();
                    if (position != null) {
                        positions.put(slot, position);
                    }
                }
            }
        }
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getFreeReadTip() {
        return freeReadTip;
    }

    public String getRemoveAdGuide() {
        return removeAdGuide;
    }

    public String getRemoveAdUrl() {
        return removeAdUrl;
    }

    /**
     * A null config does nothing. adType 0 wires free ads only and adType 1 wires free and vip
     * ads; any other value leaves every slot without a source.
     */
    public void loadConfig(JSONObject config, String categoryId, final int adType) {
        if (config != null) {
            Logger.e(TAG, config.toString());
            JSONObject vipJson = config.optJSONObject("vip");
            JSONObject freeJson = config.optJSONObject("free");

            // isNull is also true for a missing key, so each text keeps its previous value unless
            // the config supplies one.
            if (!config.isNull("freeReadTip")) {
                freeReadTip = config.optString("freeReadTip");
            }

            if (!config.isNull("removeAdGuide")) {
                removeAdGuide = config.optString("removeAdGuide");
            }

            if (!config.isNull("removeAdQurl")) {
                removeAdUrl = config.optString("removeAdQurl");
            }

            // Both maps are replaced on every call; parseAds returns an empty map for a missing
            // block, so the lookups below never run on a null map.
            this.vipAds = parseAds(vipJson, "vip");
            this.freeAds = parseAds(freeJson, "free");

            for (String slot : AdSlotUtils.SLOTS) {
                Map<String, AdItem> ads = new HashMap<>();
                AdSource adSource = null;
                IntervalLoadStrategy strategy = null;

                // Getting the position creates it if needed. Clearing its source first means that
                // a slot with no ad in the new config is left without a source.
                AdPosition position = this.getPosition(slot);
                if (position != null) {
                    position.setAdSource(null);
                }

                switch(adType) {
                    case 0:
                        adSource = null;
                        AdItem ad1 = this.freeAds.get(slot);
                        if (ad1 != null) {
                            ad1.setAdType(0);
                            ads.put("free", ad1);
                            adSource = new MapAdSource(ads);
                            strategy = new PositionStepLoadStrategy();
                        }
                        break;
                    // Example: for slot "bottom" with only a free ad, ads holds {"free": ad}, the
                    // source is an OnlineBookAdSource and the strategy is ChapterStepLoadStrategy;
                    // slot "whole" would get PositionOrderLoadStrategy.
                    case 1:
                        AdItem ad2 = this.freeAds.get(slot);
                        AdItem ad3 = this.vipAds.get(slot);
                        if (ad2 == null && ad3 == null) {
                            break;
                        }

                        if (ad2 != null) {
                            ad2.setAdType(1);
                            ads.put("free", ad2);
                        }
                        if (ad3 != null) {
                            ad3.setAdType(1);
                            ads.put("vip", ad3);
                        }

                        adSource = new OnlineBookAdSource(ads);

                        if ("tail".equals(slot)) {
                            strategy = new MonotonicLoadStrategy();
                        } else if ("bottom".equals(slot)) {
                            strategy = new ChapterStepLoadStrategy();
                        } else if (1 == adType) {
                            strategy = new PositionOrderLoadStrategy();
                        }
                        ((OnlineBookAdSource)adSource).setMaxFreeChapter(this.pageMode);
                        ((OnlineBookAdSource)adSource).setChapterIndex(this.showPosition);
                        break;
                }

                // Skips slots that have no ad, which also covers every slot when adType is neither
                // 0 nor 1.
                if (strategy == null || adSource == null) {
                    continue;
                }

                // Every source gets the same categoryId as its slot id.
                adSource.setSlotId(categoryId);

                if (position != null) {
                    position.setAdSource(adSource);
                    position.setLoadStrategy(strategy);
                }
            }

            // Pushes the stored chapter index once more into every slot's online-book source, now
            // that all sources are in place.
            if (this.showPosition != -1) {
                this.setShowPosition(this.showPosition);
            }
        }
    }

    /**
     * Builds one AdItem for each slot present in the block, keyed by slot; a null block gives an
     * empty map.
     */
    private Map<String, AdItem> parseAds(JSONObject jsonObject, String adType){
        Map<String, AdItem> ads = new HashMap<>();
        if(jsonObject != null){
            // positionId sits on the group block, so every slot in the group shares it.
            String positionId = jsonObject.optString("positionId");

            for (String slot : AdSlotUtils.SLOTS) {
                JSONObject adItem = jsonObject.optJSONObject(slot);
                if (adItem != null) {
                    AdItem ad = new AdItem();
                    String tencentAdId = adItem.optString("tencentAdId");
                    // Only the integer 1 counts as automatic; a missing key reads as 0.
                    boolean automatic = adItem.optInt("automatic") == 1 ? true : false;
                    int startChapter = adItem.optInt("adStartChapter");
                    String title = adItem.optString("adTitle");
                    String subTitle = adItem.optString("adSubTitle");

                    JSONObject origin = adItem.optJSONObject("origin");
                    if (origin != null) {
                        // Without origin the id stays 0; with origin but no adId it becomes -1.
                        ad.setAdId(origin.optLong("adId", -1L));
                    }

                    ad.setPositionId(positionId);
                    ad.setTencentAdId(tencentAdId);
                    ad.setAdStartChapter(startChapter);
                    ad.setTitle(title);
                    ad.setSubTitle(subTitle);
                    ad.setAutomatic(automatic);

                    ad.setFrequency(adItem.optInt("frequency", -1));
                    ad.setGroup(adType);
                    ad.setKey(slot);
                    ads.put(slot, ad);
                }
            }
        }
        return ads;
    }

    /**
     * Releases the positions under the lock and then clears the singleton. The enabled flag,
     * paused flag and texts go away with the old instance.
     */
    public void release() {
        synchronized (lock) {
            for (Map.Entry<String, AdPosition> entry : this.positions.entrySet()) {
                entry.getValue().release();
            }
            this.positions.clear();
        }
        instance = null;
    }

    public void setShowPosition(int position) {
        this.showPosition = position;
        // getPosition creates missing positions, so after this call all three slots are in the
        // table; sources of other types ignore the value.
        for (String slot : AdSlotUtils.SLOTS) {
            AdPosition adPosition = this.getPosition(slot);
            if (adPosition == null) {
                continue;
            }
            AdSource adSource = adPosition.getAdSource();
            if (adSource instanceof OnlineBookAdSource) {
                ((OnlineBookAdSource) adSource).setChapterIndex(position);
            }
        }
    }

    /**
     * Stored here and passed on as the max free chapter of each online-book source.
     */
    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
        for (String slot : AdSlotUtils.SLOTS) {
            AdPosition adPosition = this.getPosition(slot);
            if (adPosition == null) {
                continue;
            }
            AdSource adSource = adPosition.getAdSource();
            if (adSource instanceof OnlineBookAdSource) {
                ((OnlineBookAdSource) adSource).setMaxFreeChapter(pageMode);
            }
        }
    }
}
