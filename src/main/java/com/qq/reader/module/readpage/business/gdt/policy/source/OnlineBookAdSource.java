/*
 * Ad source for online books that picks the item by chapter: free chapters get the "free" item and
 * later chapters get the "vip" item. setMaxFreeChapter must be called before getFreeAd returns
 * anything, and setChapterIndex keeps the chapter current.
 */
package com.qq.reader.module.readpage.business.gdt.policy.source;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.readpage.business.gdt.AdItem;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;

import java.util.Map;

public class OnlineBookAdSource implements AdSource {
    private String slotId;
    private int maxFreeChapter = -1;
    private int chapterIndex = -1;
    private Map<String, AdItem> ads;

    public OnlineBookAdSource(Map<String, AdItem> ads) {
        this.ads = ads;
    }

    @Override
    public AdItem getFreeAd() {
        AdItem adItem = null;
        // A value of -1 means no limit has been set yet, so the result is null.
        if (maxFreeChapter != -1) {

            // A limit of 0 treats every chapter as free. With limit 20, chapter 10 is served from
            // "free" and chapter 25 from "vip".
            if (maxFreeChapter == 0 || chapterIndex <= maxFreeChapter) {

                adItem = ads != null ? ads.get("free") : null;
                if (adItem != null) {
                    // Finding a free item turns the ad manager on.
                    GdtAdManager.getInstance().setEnabled(true);
                }
            } else {
                //return vip ad
                if (ads != null) {
                    // The vip item is returned here directly, so the start-chapter check below
                    // applies only to the free item.
                    return ads.get("vip");
                }
                adItem = null;
            }

            // Keeps the free item only from its start chapter on; with start 5, chapter 3 yields
            // null.
            if (adItem != null && chapterIndex >= adItem.getAdStartChapter()) {

            } else {
                adItem = null;
            }
        }

        return adItem;
    }

    @Override
    public AdItem getAd(String key) {
        return ads != null ? ads.get(key) : null;
    }

    @Override
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    public void setChapterIndex(int chapterId) {

        this.chapterIndex = chapterId ;
        Logger.e("OnlineBookAdvProvider", "updateChapterIndex: " + chapterId);
    }

    public void setMaxFreeChapter(int maxFreeChapter) {
        Logger.e("OnlineBookAdvProvider", "setMaxFreeChapter: " + maxFreeChapter);
        this.maxFreeChapter = maxFreeChapter;
    }
}
