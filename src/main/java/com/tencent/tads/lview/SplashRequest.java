/*
 * Builds the single-slot JSON for a splash ad request and acts on its outcome in one of two modes
 * chosen by adType. In mode 2 it sends the cached per-channel order index, then saves the returned
 * index and orders to the cache and starts resource downloads. In mode 3 it sends today's cached
 * order ids, then matches the channel's first returned uoid against cached orders and hands the
 * result to the SplashAdLoader. buildSlotArray loads cacheData, which adHit later reads, so it has
 * to run before the response is handled. Every outcome is reported through SplashReporter with the
 * time elapsed since startTime.
 */
package com.tencent.tads.lview;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.adcore.service.CookieManager2;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.cache.FodderCacheManager;
import com.tencent.tads.cache.H5CacheManager;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.cache.VideoManager;
import com.tencent.tads.data.SplashAdItem;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.OrderManager;
import com.tencent.tads.manager.SplashAdManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.store.AdCacheStore;
import com.tencent.tads.store.OrderCache;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashRequest extends LviewRequest {
    /**
     * Loaded from the cache by buildSlotArray in both modes; adHit returns false while it is still
     * null.
     */
    private TadCacheSplash cacheData;
    /**
     * Supplied through setSplashData; the mode 3 branches of onFailed and processCache dereference
     * it, so it must be set before either runs in that mode.
     */
    private SplashAdLoader splashData;
    /**
     * Passed along with every mode 3 report.
     */
    private String slotTag;

    public SplashRequest(String loc, int adType, String slotTag) {
        super(loc);
        this.adType = adType;
        this.slotTag = slotTag;
        // Only mode 3 adds "lv-sp" at construction.
        if (this.adType == 3) {
            addLoc("lv-sp");
        }
    }

    public void setSplashData(SplashAdLoader splashData) {
        this.splashData = splashData;
    }

    /**
     * Adds "lv-spot" only in mode 3 and only when a loader is set and disabled; it is called on
     * failure, on an empty response and at the end of each mode 3 cache pass.
     */
    private void loadSpotAd() {
        if (adType == 3) {

            if (splashData != null && !splashData.enabled) {
                addLoc("lv-spot");
            }
        }
    }

    @Override
    public void onFailed() {

        // Runs before the superclass failure handling.
        loadSpotAd();

        super.onFailed();
        if (adType == 3) {

            // The loader is marked not ready, code 1152 is reported, and then the loader's timeout
            // task runs.
            splashData.ready = false;
            SplashReporter.getInstance().fillNetwork(1152,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            splashData.runTimeoutTask();
        } else if (adType == 2) {
            // Mode 2 only reports 1051; other modes add nothing here.
            SplashReporter.getInstance().fillNetwork(1051, requestId, System.currentTimeMillis() - startTime, reportData);

        }
    }

    @Override
    public void onReceived(String json) {
        super.onReceived(json);
        ResponseHandler.parse(json, this);
        // A null orderMap or empty extras means there is nothing to process, so only loadSpotAd
        // runs and the pending ids and listeners are kept.
        if (orderMap == null || TadUtil.isEmpty(extras)) {


            loadSpotAd();

        } else {
            processCache();
            // Cleared only after processCache has finished; listeners may be null.
            pendingIds.clear();
            if (listeners != null) {
                listeners.clear();
            }
        }
    }


    /**
     * Collects the response orders and builds a channel-to-loc-item map, then either stores and
     * downloads them (mode 2) or resolves the ad to show (mode 3).
     */
    public void processCache() {
        ArrayList<TadOrder> orderList = new ArrayList<TadOrder>();
        orderList.addAll(orderMap.values());

        HashMap<String, TadLocItem> splashMap = new HashMap<String, TadLocItem>();

        // Only SplashAdItem extras with a non-empty channel and a loc item are kept; when two
        // share a channel, the one iterated last replaces the other.
        for (Object extra : extras.values()) {
            if (extra instanceof SplashAdItem) {
                SplashAdItem item = (SplashAdItem) extra;
                if (item != null && !TextUtils.isEmpty(item.getChannel()) && (item.getLocItem() != null)) {
                    splashMap.put(item.getChannel(), item.getLocItem());
                }
            }
        }


        if (adType == 2) {

            // Each order with a non-empty oid is recorded in OrderCache.
            for (TadOrder order : orderList) {
                if (order != null && !TextUtils.isEmpty(order.oid)) {
                    OrderCache.getInstance().addOid(order.oid);
                }
            }

            SplashReporter.getInstance().fillPreloadIndexSuccess(requestId, System.currentTimeMillis() - startTime,
                    reportData, splashMap);

            SLog.d(TAG, "cacheAndDownload");

            // This local shadows the field, so the field keeps the data buildSlotArray loaded.
            TadCacheSplash cacheData = new TadCacheSplash();
            cacheData.setLocItemMap(splashMap);
            cacheData.setOrderMap(orderMap);
            cacheData.prepare();
            // The index is saved before the empty-list check, so an empty order list still
            // replaces the stored index.
            AdCacheStore.save(cacheData);

            // The cookie flush only runs on SDK 9 and above.
            if (Build.VERSION.SDK_INT >= 9) {
                CookieManager2.getInstance().flush();
            }

            ImageManager.getInstance().updateCache();
            VideoManager.getInstance().updateCache();
            H5CacheManager.getInstance().updateCache();

            // With no orders, the cache updates above still happen, but the priority map and
            // downloads are skipped.
            if (TadUtil.isEmpty(orderList)) {
                SLog.d(TAG, "cacheAndDownload, orderList is empty, return.");
                return;
            }

            SLog.d(TAG, "try to load:" + orderList);
            // The priority map is built from the channel map before any manager starts loading the
            // orders.
            FodderCacheManager.generatePriorityMap(splashMap, orderList);
            ImageManager.getInstance().loadResource(orderList);
            VideoManager.getInstance().loadResource(orderList);
            H5CacheManager.getInstance().loadResources(orderList);
            OrderManager.getInstance().loadOrders(orderList);
        } else if (adType == 3) {

            // These timestamps bracket the hit check and the loader update.
            CostAnalysis.adHitStartTime = System.currentTimeMillis();

            boolean hit = adHit(splashMap, slotTag);

            // ready mirrors the adHit result; the timeout task runs on both outcomes.
            if (hit) {
                splashData.ready = true;
            } else {
                splashData.ready = false;
            }

            splashData.runTimeoutTask();

            loadSpotAd();
            CostAnalysis.adHitEndTime = System.currentTimeMillis();
        }
    }

    // Picks today's cached order for the splash channel; true when an order or an empty item was set.
    private boolean adHit(HashMap<String, TadLocItem> splashMap, String slotTag) {
        SLog.d(TAG, "onAdHit: " + splashMap);
        // A missing or disabled loader, or no cache loaded by buildSlotArray, is a miss with no
        // report.
        if (splashData == null || !splashData.enabled || cacheData == null) {
            return false;
        }

        if (TadUtil.isEmpty(splashMap)) {
            SLog.d(TAG, "onAdHit, splashMap is empty.");
            SplashReporter.getInstance().fillNetwork(1154,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            return false;
        }

        // The loc item is looked up by the loader's channel, not by slotTag.
        TadLocItem today = splashMap.get(splashData.channel);
        if (today == null) {
            SLog.d(TAG, "onAdHit, today == null.");
            SplashReporter.getInstance().fillNetwork(1154,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            return false;
        }

        String[] uoidArr = today.getUoidArray();
        if (TadUtil.isEmpty(uoidArr)) {
            SLog.d(TAG, "onAdHit, uoidArr is empty.");
            SplashReporter.getInstance().fillNetwork(1154,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            return false;
        }

        // Only the first uoid is tried; for uoids ["a","b"], "b" is never checked.
        String uoid = uoidArr[0];
        SLog.d(TAG, "onAdHit, uoid: " + uoid);

        // An empty cached order map is reported with its own code, 1157.
        if (TadUtil.isEmpty(cacheData.getOrderMap())) {
            SLog.d(TAG, "onAdHit, mCacheData.getOrderMap() is empty.");
            SplashReporter.getInstance().fillNetwork(1157,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            return false;
        }

        TadOrder original = null;
        if (!TextUtils.isEmpty(uoid)) {
            original = (TadOrder) cacheData.getOrderMap().get(uoid);
        }
        SLog.d(TAG, "onAdHit, original: " + original);

        if (original != null) {
            // The clone gets this request's channel, loc, request id, load id, loid 0 and server
            // data, and is passed to the loader with its subType; report 1151 also carries the
            // play round.
            TadOrder order = original.clone();
            order.channel = splashData.channel;
            order.loc = today.getLoc();
            order.requestId = requestId;
            order.loadId = splashData.loadId;
            order.loid = 0;
            order.serverData = SplashAdManager.getInstance().getServerDataForOid(splashData, order.uoid);
            SLog.d(TAG, "onAdHit, serverData = " + order.serverData);
            splashData.setOrder(order, order.subType);
            SplashReporter.getInstance().fillNetwork(1151,
                    requestId, System.currentTimeMillis() - startTime, reportData,
                    SplashAdManager.getInstance().getPlayRound(), slotTag);
            return true;
        }

        // If no cached order matches but the uoid equals the same constant that buildSlotArray
        // sends when nothing is cached, the loader gets an empty item with oid "55" (the default
        // rot), and this still counts as a hit.
        if ("NwAAAAAAAAA=".equalsIgnoreCase(uoid)) {
            SLog.d(TAG, "onAdHit, empty order.");
            TadEmptyItem emptyItem = new TadEmptyItem();
            emptyItem.oid = "55";
            emptyItem.channel = splashData.channel;
            emptyItem.serverData = today.getServerDataAt(0);
            emptyItem.loid = 0;
            emptyItem.loc = today.getLoc();
            emptyItem.loadId = splashData.loadId;
            emptyItem.requestId = requestId;
            splashData.emptyItem = emptyItem;
            SplashReporter.getInstance().fillNetwork(1153,
                    requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
            return true;
        }

        // Any other unmatched uoid is reported as 1154 and is a miss.
        SLog.d(TAG, "onAdHit, no order found.");
        SplashReporter.getInstance().fillNetwork(1154,
                requestId, System.currentTimeMillis() - startTime, reportData, slotTag);
        return false;
    }

    @Override
    public JSONArray buildSlotArray() {
        // Returns an array holding one slot object, or null if anything throws while it is built.
        JSONArray array = null;
        try {
            array = new JSONArray();

            JSONObject slot = new JSONObject();
            // loid is sent as the string "0", and the size comes from TadUtil.sWidth and sHeight.
            slot.put("loid", String.valueOf(0));
            slot.put("posw", TadUtil.sWidth);
            slot.put("posh", TadUtil.sHeight);

            int playround = com.tencent.tads.manager.SplashAdManager
                    .getInstance().getPlayRound();
            SLog.d(TAG, "splash: " + playround);

            // The play round is sent as a string.
            slot.put("playround", String.valueOf(playround));


            if (adType == 3) {
                String today = TadUtil.getTodayDate();
                // Mode 3 reloads cacheData and sends today's date with the cached uoids and oids
                // joined by commas; for example, uoids [u1, u2] become "u1,u2".
                cacheData = TadCacheSplash.fromCache();
                String uoidStr = null;
                String rotStr = null;

                slot.put("date", today);
                SLog.d(TAG, "createSlotJsonArray, date: " + today);

                if (cacheData != null) {
                    Map map = cacheData.getOrdersByDate(today);
                    SLog.d(TAG, "createSlotJsonArray, map: " + map);


                    if (!TadUtil.isEmpty(map)) {
                        ArrayList uoids = (ArrayList) map.get("uoids");
                        if (!TadUtil.isEmpty(uoids)) {
                            uoidStr = TextUtils.join(",", uoids);
                        }
                        ArrayList oids = (ArrayList) map.get("oids");
                        if (!TadUtil.isEmpty(oids)) {
                            rotStr = TextUtils.join(",", oids);
                        }
                    }
                }


                // When nothing is cached for today, the constant uoid and rot "55" are sent
                // instead; adHit recognizes this same pair as the empty order.
                if (uoidStr == null) {
                    uoidStr = "NwAAAAAAAAA=";
                }
                if (rotStr == null) {
                    rotStr = "55";
                }

                slot.put("uoid", uoidStr);
                slot.put("rot", rotStr);
            } else if (adType == 2) {
                // Mode 2 sends one index entry per channel whose oid array is non-empty; for any
                // other mode the slot holds only loid, size and play round.
                cacheData = TadCacheSplash.fromCache();
                if (cacheData != null) {
                    HashMap<String, TadLocItem> locItemMap = cacheData.getLocItemMap();
                    if (locItemMap != null && locItemMap.size() > 0) {

                        JSONArray indexArray = new JSONArray();

                        for (Map.Entry<String, TadLocItem> locItemEntry : locItemMap.entrySet()) {
                            TadLocItem item = locItemEntry.getValue();
                            if (item != null) {

                                String[] oids = item.getOidArray();
                                String[] uoids = item.getUoidArray();


                                if (oids != null && oids.length > 0) {
                                    JSONObject channelobj = new JSONObject();

                                    StringBuffer oidBuffer = new StringBuffer();

                                    int len = oids.length;
                                    // The comma is left off after the last element, so oids [1, 2]
                                    // become "1,2".
                                    for (int i = 0; i < len; i++) {
                                        oidBuffer.append(oids[i]);

                                        if (i != (len - 1)) {
                                            oidBuffer.append(",");
                                        }
                                    }
                                    StringBuffer uoidBuffer = new StringBuffer();
                                    // A null uoid array sends an empty "uoid" string while "rot"
                                    // is still filled.
                                    if (uoids != null) {
                                        len = uoids.length;
                                        for (int i = 0; i < len; i++) {
                                            uoidBuffer.append(uoids[i]);

                                            if (i != (len - 1)) {
                                                uoidBuffer.append(",");
                                            }
                                        }
                                    }

                                    channelobj.put("channel", locItemEntry.getKey());
                                    channelobj.put("rot", oidBuffer.toString());
                                    channelobj.put("uoid", uoidBuffer.toString());

                                    indexArray.put(channelobj);
                                }
                            }
                        }

                        // "index" is left out entirely when no channel qualifies.
                        if (indexArray.length() > 0) {
                            slot.put("index", indexArray);
                        }
                    }
                }
            }

            array.put(slot);
        } catch (Throwable t) {
            SLog.e(TAG, "createSlotJsonArray error.", t);
            return null;
        }

        return array;
    }
}
