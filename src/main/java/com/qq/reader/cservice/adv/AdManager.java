package com.qq.reader.cservice.adv;

import android.content.Context;

import com.qq.reader.module.readpage.business.gdt.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads the server configured, by position id (such as "204106" for the splash ad), kept while
 * the app runs.
 */
public class AdManager {
    private static AdManager instance;
    private final Map<String, List<AdItem>> ads = new HashMap<String, List<AdItem>>();

    private AdManager(Context context) {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A copy of the position's ads, in the server's order; empty when it has none.
     */
    public synchronized List<AdItem> getAds(String positionId) {
        List<AdItem> list = ads.get(positionId);
        return list == null ? new ArrayList<AdItem>() : new ArrayList<AdItem>(list);
    }
}
