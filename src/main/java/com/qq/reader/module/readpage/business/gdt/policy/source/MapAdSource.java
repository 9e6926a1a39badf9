/*
 * Ad source backed by a map given at construction; the default item is the one stored under
 * "free".
 */
package com.qq.reader.module.readpage.business.gdt.policy.source;

import com.qq.reader.module.readpage.business.gdt.AdItem;

import java.util.Map;

public class MapAdSource implements AdSource {
    private String slotId;
    private Map<String, AdItem> ads;

    public MapAdSource(Map<String, AdItem> ads) {
        this.ads = ads;
    }

    @Override
    public AdItem getFreeAd() {
        return ads.get("free");
    }

    @Override
    public AdItem getAd(String key) {
        // Returns null when no map was given.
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
}
