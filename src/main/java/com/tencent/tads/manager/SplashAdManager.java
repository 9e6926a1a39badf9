/*
 * Keeps one shared, in-memory view of the cached splash ads and picks which order a SplashAdLoader
 * should show. It holds channel-keyed location items and uoid-keyed orders, filled from the
 * TadCacheSplash snapshot. start submits background tasks and blocks on a latch.
 * getNextOrderInCache rotates through a channel's uoid list by the global play round and filters
 * each candidate by price mode, network, time window and pv limit. getCacheSplashAd then confirms
 * the order's video, H5 or image file exists, or runs MD5 validation tasks, before calling
 * setOrder or invalidateOrder on the loader. It also throttles preload requests per key through
 * requestTimeMap, and stop and clearCache tear the state down.
 */
package com.tencent.tads.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.listener.ListenerRegistry;
import com.tencent.tads.store.OrderCache;
import com.tencent.tads.cache.H5CacheManager;
import com.tencent.tads.cache.ImageManager;
import com.tencent.tads.cache.VideoManager;
import com.tencent.tads.data.AdBase;
import com.tencent.tads.data.ImageBean;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadCacheSplash;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.lview.SplashRequest;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.service.SplashConfigProvider;
import com.tencent.tads.utility.ContextHolder;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;
import com.tencent.tads.utility.SplashPreferences;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SplashAdManager {

    /**
     * Set from ContextHolder in start and used to register and unregister connectivityReceiver; it
     * stays null until start runs, which is why stop checks it before unregistering.
     */
    protected Context         mContext;

    /**
     * Keyed by channel. Because it is a Hashtable, a null key throws, so readSplashCache strips
     * null keys before putAll, and bulk writes lock on the map itself.
     */
    Hashtable<String, TadLocItem>  locItemMap = new Hashtable<String, TadLocItem>();
    /**
     * Keyed by uoid and read through getOrderFromCache under the map's own lock; clearCache does
     * not empty it.
     */
    Hashtable<String, TadOrder>    orderMap   = new Hashtable<String, TadOrder>();

    /**
     * Guards start against running twice; it becomes true only after the latch wait finishes
     * without a throwable, and stop resets it.
     */
    private boolean           started = false;

    /**
     * Global rotation counter shared by every channel through getCurrentRound; it starts at -1, so
     * the first addPlayRound call makes it 0.
     */
    int splashRound = -1;

    /**
     * Day string from TadUtil.getTodayDate; while it is null, isToday returns false because
     * equals(null) is false.
     */
    protected String todayDate = null;

    /**
     * Maps a request key such as "splash" to the wall-clock millisecond time of its last marked
     * request; shouldRequest measures elapsed time against it.
     */
    private Hashtable<String, Long>  requestTimeMap = new Hashtable<String, Long>();

    /**
     * Protected, so the only shared instance comes from getInstance, while subclasses can still
     * construct their own.
     */
    protected SplashAdManager() { }

    protected boolean isToday() {
        return TadUtil.getTodayDate().equals(todayDate);
    }

    protected void refreshTodayDate() {
        todayDate = TadUtil.getTodayDate();
    }

    /**
     * The holder class is initialised only when getInstance first touches it, and the JVM's
     * class-initialisation lock makes that creation run once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static SplashAdManager INSTANCE = new SplashAdManager();
    }

    public static SplashAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Output of getNextOrderInCache. getCacheSplashAd also accepts reportParams: when it holds
     * exactly two arrays they become the keys and values of a 1103 report, and no order is
     * applied. getNextOrderInCache itself never sets reportParams.
     */
    public static class NextOrderResult {
        public TadOrder order;
        public TadEmptyItem emptyItem;
        public boolean needRealTimeRequest;
        public String[][] reportParams;
    }

    /**
     * Synchronized, so a second caller waits until the first finishes, including its latch wait.
     * stop shares the same lock.
     */
    public synchronized void start(boolean downloadRes) {
        long BEGIN = CostAnalysis.currentTimeMillis();
        try {
            if (started) return;

            mContext = ContextHolder.getApplicationContext();

            // The count of two matches the two tasks that receive the latch in the downloadRes
            // branch; the other branch counts down twice itself, so await returns at once.
            final CountDownLatch latch = new CountDownLatch(2);

            SLog.d("TadManager", "TadManager start, mContext: " + mContext);

            if (downloadRes) {
                long beginInitWebViewCost = CostAnalysis.currentTimeMillis();
                PriorityExecutor.getInstance().getExecutor().execute(
                        new CacheUpdateTask(this, beginInitWebViewCost, latch));

                long beginConfig = CostAnalysis.currentTimeMillis();
                PriorityExecutor.getInstance().getExecutor().execute(
                        new StartConfigTask(this, beginConfig, latch));
            } else {
                // SplashStartTask never receives the latch, so start does not wait for it, and it
                // is skipped entirely when the splash is marked closed.
                if (!SplashHighSpeedFileUtils.isSplashClose()) {
                    PriorityExecutor.getInstance().getExecutor()
                            .execute(new SplashStartTask(this));
                }

                // finish as default when no start
                latch.countDown();
                // The second countDown brings the latch to zero, letting the later await pass
                // immediately.
                latch.countDown();
            }

            todayDate = TadUtil.getTodayDate();

            long BEGIN_AWAIT = CostAnalysis.currentTimeMillis();
            // Blocks the calling thread while it holds this object's monitor. An
            // InterruptedException lands in the Throwable catch below and leaves started false, so
            // a later start tries again.
            latch.await();
            CostAnalysis.logCost("[TadManager.start] await", CostAnalysis.currentTimeMillis() - BEGIN_AWAIT);

            started = true;
        } catch (Throwable e) {
            SLog.d("TadManager", "start failed: " + Log.getStackTraceString(e));
        }
        CostAnalysis.logCost("[TadManager.start] TOTAL", CostAnalysis.currentTimeMillis() - BEGIN);
    }

    /**
     * Merges the snapshot into the in-memory maps with putAll, so existing entries are overwritten
     * only for keys the snapshot also has; nothing already present is removed.
     */
    void readSplashCache() {
        long begin = CostAnalysis.currentTimeMillis();
        TadCacheSplash splash = TadCacheSplash.getInstance();
        CostAnalysis.logCost("[readSplashCache] TadCacheSplash.get", CostAnalysis.currentTimeMillis() - begin);
        if (splash == null) {
            SLog.d("TadManager", "readSplashCache, adData is null.");
            return;
        }

        HashMap<String, TadLocItem> splashAdMap = splash.getLocItemMap();
        if (!TadUtil.isEmpty(splashAdMap)) {
            // Hashtable 不接受 null 键
            splashAdMap.remove(null);
            synchronized (locItemMap) {
                SLog.d("TadManager", "readSplashCache, splash: " + splashAdMap);
                locItemMap.putAll(splashAdMap);
            }
        } else {
            SLog.w("TadManager", "adData.getSplashAdMap is null.");
        }

        HashMap<String, TadOrder> cachedOrderMap = splash.getOrderMap();
        if (!TadUtil.isEmpty(cachedOrderMap)) {
            // Same null-key strip as for the location map, here for uoid keys, before the
            // Hashtable merge.
            cachedOrderMap.remove(null);
            synchronized (orderMap) {
                orderMap.putAll(cachedOrderMap);
            }
        } else {
            SLog.w("TadManager", "adData.getOrderMap is null.");
        }
    }

    /**
     * Registers the configListener field, which stop(true) later unregisters.
     */
    void addConfigListener() {
        ListenerRegistry.register(configListener);
    }

    /**
     * Needs mContext from start; if it is still null, the resulting exception is caught and only
     * logged, and no receiver is registered.
     */
    void registerConnectivityReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(connectivityReceiver, filter);
            SLog.d("TadManager", "start registerReceiver");
        } catch (Throwable e) {
            SLog.e("TadManager", "registerReceiver error.", e);
        }
    }


    /**
     * The preload interval is in seconds. The time is marked before the request is sent, so calls
     * within the interval skip it. Example: interval 600, marked at T, a call at T+300 s gives
     * 300000 ms, which is below 600000, so no request is made.
     */
    public void updateSplashAd() {
        boolean shouldRequest = shouldRequest("splash", SplashConfigProvider.getInstance().getPreloadInterval());
        SLog.d("TadManager", "updateSplashAd, shouldRequestPreload: " + shouldRequest);
        if (shouldRequest) {
            markRequestTime("splash");
            TadSplashExecutor.requestSplashAd();
        }
    }

    /**
     * Removing the key makes the next shouldRequest for it return true regardless of interval.
     */
    public void clearRequestTime(String key) {
        requestTimeMap.remove(key);
    }
    public void markRequestTime(String key) {
        requestTimeMap.put(key, System.currentTimeMillis());
    }
    /**
     * interval is in seconds and is converted to ms below. The result is true on the first call
     * for a key, when the clock has moved backwards (negative duration), or when strictly more
     * than the interval has passed. Example: interval 60, last mark 90 s ago, 90000 > 60000, true;
     * exactly 60000 gives false.
     */
    public boolean shouldRequest(String key, long interval) {
        // A day change only refreshes todayDate; stored request times are not cleared here.
        if (!isToday()) {
            SLog.d("TadManager", "shouldRequest, is not today.");
            refreshTodayDate();
        }

        if (TextUtils.isEmpty(key)) {
            SLog.d("TadManager", "shouldRequest = false, tag is empty.");
            return false;
        }

        if (!requestTimeMap.containsKey(key)) {
            SLog.d("TadManager", "shouldRequest = true, !requestMap.containsKey(tag).");
            return true;
        }

        interval *= 1000;
        long duration = System.currentTimeMillis() - requestTimeMap.get(key);
        SLog.d("TadManager", "shouldRequest, duration: " + duration + ", interval: " + interval);
        return duration < 0 || duration > interval;
    }

    /**
     * Looks in the in-memory orderMap first, then in the TadCacheSplash snapshot's own order map;
     * an empty or null uoid returns null without any lookup.
     */
    public TadOrder findOrder(String uoid) {
        TadOrder ret = null;

        if (TextUtils.isEmpty(uoid)) {
            return ret;
        }

        ret = getOrderFromCache(uoid);
        if (ret == null) {
            if (TadCacheSplash.getInstance() != null && TadCacheSplash.getInstance().getOrderMap() != null) {
                ret = TadCacheSplash.getInstance().getOrderMap().get(uoid);
            }
        }

        return ret;
    }

    /**
     * Increments and wraps at 10000 (9999 goes to 10000, which becomes 0), then persists the value
     * through setSplashRound. It is not synchronized.
     */
    public void addPlayRound() {
        splashRound++;
        int SPLASH_ROUND_MAX = 10000;
        if (splashRound >= SPLASH_ROUND_MAX) {
            splashRound = splashRound - SPLASH_ROUND_MAX;
        }
        SplashHighSpeedFileUtils.setSplashRound(splashRound);
        SLog.d("TadManager", "addPlayRound, splashRound added, splashRound: " + splashRound);
    }
    public int getPlayRound() {
        return splashRound;
    }



    /**
     * Builds a SplashRequest from the loader's loadId, the constant 3 and requestId.
     * cpmRequestStartTime is stamped just before sending so CostAnalysis can time the request.
     */
    public void requestRealTimeSplashAd(SplashAdLoader splashAd, String requestId) {
        SLog.d("getRealTimeSplashAd, selectId: " + requestId);

        if (splashAd == null) {
            SLog.w("TadManager", "getRealTimeSplashAd, param splashAd is null.");
            return;
        }

        SplashRequest request = new SplashRequest(splashAd.loadId, 3, requestId);
        request.setSplashData(splashAd);

        CostAnalysis.cpmRequestStartTime = CostAnalysis.currentTimeMillis();
        request.sendRequest();
    }

    /**
     * Looks up the channel's location item and lets getNextOrder choose with adType 0. The result
     * keeps emptyItem only when its oid ended up "55", and needRealTimeRequest is worked out from
     * the same adItem, emptyItem and order.
     */
    public NextOrderResult getNextOrderInCache(SplashAdLoader splashAd, String requestId) {
        SLog.d("TadManager", "getNextOrderInCache, selectId: " + requestId);
        TadOrder order = null;
        TadEmptyItem emptyItem = new TadEmptyItem();
        TadLocItem adItem = null;

        if (!TadUtil.isEmpty(locItemMap)) {
            if (splashAd == null || splashAd.channel == null) {
                order = null;
                SplashReporter.getInstance().fillCustom(25,
                        "SplashAd or SplashAd.channel is null in getNextOrderInCache.", requestId);
            } else {
                try {
                    adItem = locItemMap.get(splashAd.channel);
                } catch (Throwable e) { }
                order = getNextOrder(0, adItem, splashAd, emptyItem, requestId);
            }
        } else {
            order = null;
            SLog.d("TadManager", "splashIndexMap is empty.");
            // Reports 1101 with the loader's channel, or null for the channel when the loader
            // itself is null.
            SplashReporter.getInstance().fill(1101, new String[]{"channel"},
                    new String[]{splashAd == null ? null : splashAd.channel},
                    requestId);
        }

        SLog.d("TadManager", "getNextOrderInCache, order: " + order + ", emptyItem: " + emptyItem);

        // Unless its oid equals "55" (ignoring case), the empty item is dropped, so
        // result.emptyItem is either null or an item carrying that oid.
        if (emptyItem != null && !"55".equalsIgnoreCase(emptyItem.oid)) {
            SLog.d("TadManager", "getNextOrderInCache, set emptyItem = null.");
            emptyItem = null;
        }

        NextOrderResult result = new NextOrderResult();
        result.order = order;
        result.emptyItem = emptyItem;
        result.needRealTimeRequest = needRealTimeRequest(adItem, emptyItem, order);

        return result;
    }

    /**
     * With an order, priceMode 0 means true and any other priceMode means false. Without one, it
     * needs the empty item, the location item and an oid array with at least one entry that is
     * non-empty and not "55". Example: {"55", ""} gives false; {"55", "123"} gives true.
     */
    private boolean needRealTimeRequest(TadLocItem adItem, TadEmptyItem emptyItem, TadOrder order) {
        boolean needRequest = true;

        do {
            if (order != null) {
                if (order.priceMode == 0) {
                    break;
                } else {
                    needRequest = false;
                    break;
                }
            }

            if (emptyItem == null) {
                needRequest = false;
                SLog.e("TadManager", "needRealTimeRequest, tadOrder == null && emptyItem == null.");
                break;
            }

            if (adItem == null) {
                needRequest = false;
                SLog.e("TadManager", "needRealTimeRequest, tadLocItem == null.");
                break;
            }

            String[] oidArray = adItem.getOidArray();
            if (oidArray == null) {
                needRequest = false;
                SLog.e("TadManager", "needRealTimeRequest, oidArray == null.");
                break;
            }

            boolean hasRealOid = false;
            for (String oid : oidArray) {
                SLog.d("TadManager", "needRealTimeRequest, order array, oid = " + oid);
                if (!"55".equalsIgnoreCase(oid) && oid != null && oid.length() > 0) {
                    hasRealOid = true;
                    break;
                }
            }
            needRequest = hasRealOid;
        } while (false);

        SLog.d("TadManager", "needRealTimeRequest, isCpm: " + needRequest);
        return needRequest;
    }

    /**
     * The order comes from a fresh getNextOrderInCache when result is null, otherwise from result.
     * A found order is then checked by MD5 tasks or by plain file existence, depending on
     * needCheckSplashMd5. With no order, only an empty item with a non-empty oid is attached to
     * the loader.
     */
    public void getCacheSplashAd(SplashAdLoader splashAd, NextOrderResult result, String selectId) {
        SLog.d("getCacheSplashAd, selectId: " + selectId);

        do {
            if (splashAd == null) {
                break;
            }

            TadOrder order = null;
            TadEmptyItem emptyItem = null;
            if (result == null) {
                NextOrderResult ret = getNextOrderInCache(splashAd, selectId);
                order = ret.order;
                emptyItem = ret.emptyItem;
            } else {
                if (result.reportParams == null || result.reportParams.length != 2) {
                    order = result.order;
                    emptyItem = result.emptyItem;
                } else {
                    // The 1103 report replaces selection entirely: nothing is set on splashAd,
                    // neither setOrder nor invalidateOrder.
                    SplashReporter.getInstance().fill(1103, result.reportParams[0], result.reportParams[1], selectId);
                    break;
                }
            }

            if (order != null) {
                if (SplashHighSpeedFileUtils.needCheckSplashMd5()) {
                    validateSplashOrderMd5(splashAd, order,  selectId);
                } else {
                    validateSplashOrderExists(splashAd, order,  selectId);
                }
                break;
            }

            if (emptyItem != null && !TextUtils.isEmpty(emptyItem.oid)) {
                splashAd.emptyItem = emptyItem;
            }
        } while (false);
    }

    /**
     * Uses resourceUrl0 as type 2 unless SharpP is enabled and sharpPUrl is an http URL. In that
     * case useSharpPToJpeg picks type 2 with the sharpPToJpeg flag set, and otherwise type 1.
     * Share mode picks the external file path. Only a null order yields null.
     */
    public ImageBean getImgPath(TadOrder order, boolean isInShareMode) {
        SLog.d("TadManager", "getImgPath, isInShareMode: " + isInShareMode + ", order: " + order);
        ImageBean bean = null;
        if (order == null) {
            return bean;
        }

        if (!SplashHighSpeedFileUtils.useSharpP() || !TadUtil.isHttpUrl(order.sharpPUrl)) {
            if (isInShareMode) {
                bean = new ImageBean(order.resourceUrl0, ImageManager.getInstance().getExternalFilePath(order.resourceUrl0, 2), 2, false);
            } else {
                bean = new ImageBean(order.resourceUrl0, ImageManager.getInstance().getFilePath(order.resourceUrl0, 2), 2, false);
            }
        } else {
            // 是否用jpeg
            boolean useSharpPToJpeg = SplashHighSpeedFileUtils.useSharpPToJpeg();
            SLog.d("TadManager", "getImgPath, useSharpPToJpeg: " + useSharpPToJpeg);
            if (useSharpPToJpeg) {
                if (isInShareMode) {
                    bean = new ImageBean(order.sharpPUrl, ImageManager.getInstance().getExternalFilePath(order.sharpPUrl, 2), 2, true);
                } else {
                    bean = new ImageBean(order.sharpPUrl, ImageManager.getInstance().getFilePath(order.sharpPUrl, 2), 2, true);
                }
            } else {
                if (isInShareMode) {
                    bean = new ImageBean(order.sharpPUrl, ImageManager.getInstance().getExternalFilePath(order.sharpPUrl, 1), 1, false);
                } else {
                    bean = new ImageBean(order.sharpPUrl, ImageManager.getInstance().getFilePath(order.sharpPUrl, 1), 1, false);
                }
            }
        }

        return bean;
    }

    /**
     * Runs the fodder and MD5 checks in parallel on the shared executor and blocks until both
     * count down the latch of two. The decision then rests on their written results: hasFodder
     * means setOrder with the task's splashType; otherwise the order is invalidated and 1200 is
     * reported only if md5CheckRet is still true.
     */
    public void validateSplashOrderMd5(final SplashAdLoader splashAd, final TadOrder order, final String selectId) {
        SLog.d("TadManager", "validateSplashOrderMd5, order: " + order + ", selectId: " + selectId);

        // Single-element arrays act as mutable out-parameters, because the tasks write results
        // from other threads into these final locals.
        final int[] splashType = new int[1];
        splashType[0] = 0;
        final boolean[] hasFodder = new boolean[1];
        hasFodder[0] = false;
        final boolean[] md5CheckRet = new boolean[1];
        md5CheckRet[0] = true;

        final CountDownLatch countDownLatch = new CountDownLatch(2);

        PriorityExecutor.getInstance().getExecutor().execute(new FodderValidateTask(this, order, selectId, splashType, hasFodder,
                splashAd, md5CheckRet, countDownLatch));

        PriorityExecutor.getInstance().getExecutor().execute(new Md5ValidateTask(this, order, md5CheckRet, selectId, hasFodder,
                splashAd, countDownLatch));

        try {
            // If interrupted, the wait ends early and the flags are read with whatever values the
            // tasks have written so far.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SLog.d("TadManager", "hasFodder: " + hasFodder[0] + ", md5CheckRet: " + md5CheckRet[0] + ", splashType: " + splashType[0]);

        if (hasFodder[0]) {
            splashAd.setOrder(order, splashType[0]);
        } else {
            splashAd.invalidateOrder();
            if (md5CheckRet[0]) {
                SplashReporter.getInstance().fillResourceCheck(1200, order, selectId);
            }
        }

    }

    /**
     * Synchronous existence check. subType 1 is video and 2 is H5; every other value, and any
     * failed video or H5 check, falls through to the image check. Each kind tries the external
     * share cache first when share mode is on, then the normal cache, and a background task is
     * submitted on a hit. Example: subType 1, no share mode, video missing, so 1250 is reported,
     * then the image is found and setOrder runs with type 0.
     */
    public void validateSplashOrderExists(final SplashAdLoader splashAd, final TadOrder order,
                                          String selectId) {
        final boolean shareMode = TadUtil.isInShareMode();
        SLog.d("TadManager", "validateSplashOrderExists, oid: " + order.oid + ", shareMode: " + shareMode
                + ", selectId: " + selectId);

        int splashType = 0;
        boolean hasFodder = false;

        if (1 == order.subType) {
            boolean isShareOk = false;
            // 开启分享创意模式时, 检测分享缓存中是否存在资源.
            if (shareMode) {
                // 检测"分享文件"是否存在
                if (fileExists(VideoManager.getInstance().getExternalFilePath(order.playVid))) {
                    // 通过分享检测
                    isShareOk = true;
                    hasFodder = true;
                    splashType = 1;
                    splashAd.videoPath = VideoManager.getInstance().getExternalFilePath(order.playVid);

                    PriorityExecutor.getInstance().getExecutor().execute(
                            new ShareVideoTask(this, order, splashAd, selectId));
                } else {
                    // 未通过分享检测
                    SplashReporter.getInstance().fillCustom(
                            39,
                            "share creative mod, runtime video file not exist.", selectId);
                }
            }

            SLog.d("TadManager", "validateSplashOrderExists, video, isShareOk: " + isShareOk);

            // 检测"缓存文件"是否存在
            if (!isShareOk) {
                if (fileExists(VideoManager.getInstance().getFilePath(order.playVid))) {
                    // 通过检测
                    hasFodder = true;
                    splashType = 1;
                    splashAd.videoPath = VideoManager.getInstance().getFilePath(order.playVid);

                    PriorityExecutor.getInstance().getExecutor()
                            .execute(new CachedVideoTask(this, order, selectId));
                } else {
                    // 未通过检测
                    SplashReporter.getInstance().fillResourceCheck(1250,
                            order, selectId);
                }
            }
        } else if (2 == order.subType) {
            boolean isShareOk = false;
            // 开启分享创意模式时, 检测分享缓存中是否存在资源
            if (shareMode) {
                // 检测"分享文件"是否存在
                if (H5CacheManager.getInstance().isSharedCached(order.resourceUrl1)) {
                    // 通过分享检测
                    isShareOk = true;
                    hasFodder = true;
                    splashType = 2;
                    // The H5 entry path is derived from the MD5 of resourceUrl1, the same key the
                    // share-cache check used.
                    splashAd.h5Url = H5CacheManager.getInstance().getSharedFilePath(TadUtil.toMd5(order.resourceUrl1));

                    PriorityExecutor.getInstance().getExecutor().execute(
                            new ShareH5Task(this, order, splashAd, selectId));

                } else {
                    // 未通过分享检测
                    SplashReporter.getInstance().fillCustom(
                            38,
                            "share creative mod, runtime H5 file not exist.", selectId);
                }
            }

            SLog.d("TadManager", "validateSplashOrderExists, h5, isShareOk: " + isShareOk);

            // 检测"缓存文件"是否存在
            if (!isShareOk) {
                if (H5CacheManager.getInstance().isCached(order.resourceUrl1)) {
                    // 通过检测
                    hasFodder = true;
                    splashType = 2;
                    splashAd.h5Url = H5CacheManager.getInstance().getFilePath(TadUtil.toMd5(order.resourceUrl1));

                    PriorityExecutor.getInstance().getExecutor()
                            .execute(new CachedH5Task(this, order, selectId));
                } else {
                    // 未通过检测
                    SplashReporter.getInstance().fillResourceCheck(1253,
                            order, selectId);
                }
            }

        }

        // The image branch never changes splashType, so an order that reached its fodder only
        // through an image is set with type 0 even when its subType is 1 or 2.
        if (order.subType == 0 || !hasFodder) {
            boolean isShareOk = false;

            if (shareMode) {
                ImageBean imageBean = getImgPath(order, true);
                SLog.d("TadManager", "validateSplashOrderExists, shareMode: " + shareMode + ", imageBean: " + imageBean);
                if (imageBean != null) {
                    if (fileExists(imageBean.filePath)) {
                        // 通过分享检测
                        isShareOk = true;
                        hasFodder = true;
                        splashAd.imageBean = imageBean;

                        PriorityExecutor.getInstance().getExecutor().execute(
                                new ShareImageTask(this, imageBean, selectId));
                    } else {
                        // 未通过分享检测
                        boolean orderHasSharpP = TadUtil.isHttpUrl(order.sharpPUrl);
                        SLog.d("TadManager", "validateSplashOrderExists, back to sharpP, " +
                                "imageBean.isSharpPToJpeg: " + imageBean.sharpPToJpeg + ", orderHasSharpP: " + orderHasSharpP);
                        // 当前图片为jpeg 并且 order中包含sharpP
                        // 切换文件类型为sharpP后再试探一次
                        if (imageBean.sharpPToJpeg && orderHasSharpP) {
                            // Mutates the bean in place: when the JPEG-converted SharpP file is
                            // missing, it retries with the raw SharpP file (type 1) from the same
                            // URL before giving up.
                            imageBean.sharpPToJpeg = false;
                            imageBean.imageType = 1;
                            imageBean.url = order.sharpPUrl;
                            imageBean.filePath = ImageManager.getInstance().getExternalFilePath(imageBean.url, imageBean.imageType);

                            if (fileExists(imageBean.filePath)) {
                                // 通过分享检测
                                isShareOk = true;
                                hasFodder = true;
                                splashAd.imageBean = imageBean;

                                PriorityExecutor.getInstance().getExecutor().execute(
                                        new ShareSharpPImageTask(this, imageBean, selectId));
                            } else {
                                // 未通过分享检测
                                SplashReporter.getInstance().fillCustom(
                                        43,
                                        "share creative mod, runtime sharpPToJpeg sharpP image file not exist.",
                                        selectId);
                            }
                        } else {
                            // 未通过分享检测
                            SplashReporter.getInstance().fillCustom(
                                    37,
                                    "share creative mod, runtime image file not exist.", selectId);
                        }
                    }
                } else {
                    // 未通过分享检测
                    SplashReporter.getInstance().fillCustom(
                            37,
                            "share creative mod, runtime image file not exist.", selectId);
                }
            }

            SLog.d("TadManager", "validateSplashOrderExists, image, isShareOk: " + isShareOk);

            // When the local image and its SharpP retry both fail, no report is filed here; the
            // 1200 report at the end covers the miss.
            if (!isShareOk) {
                ImageBean imageBean = getImgPath(order, false);
                SLog.d("TadManager", "validateSplashOrderExists, isShareOk: " + isShareOk + ", imageBean: " + imageBean);
                if (imageBean != null) {
                    if (fileExists(imageBean.filePath)) {
                        hasFodder = true;
                        splashAd.imageBean = imageBean;

                        PriorityExecutor.getInstance().getExecutor()
                                .execute(new CachedImageTask(this, imageBean, selectId));
                    } else {
                        // 未通过本地检测
                        boolean orderHasSharpP = TadUtil.isHttpUrl(order.sharpPUrl);
                        SLog.d("TadManager", "validateSplashOrderExists, back to sharpP, " +
                                "imageBean.isSharpPToJpeg: " + imageBean.sharpPToJpeg + ", orderHasSharpP: " + orderHasSharpP);
                        // 当前图片为jpeg 并且 order中包含sharpP
                        // 切换文件类型为sharpP后再试探一次
                        if (imageBean.sharpPToJpeg && orderHasSharpP) {
                            imageBean.sharpPToJpeg = false;
                            imageBean.imageType = 1;
                            imageBean.url = order.sharpPUrl;
                            imageBean.filePath = ImageManager.getInstance().getFilePath(imageBean.url, imageBean.imageType);

                            if (fileExists(imageBean.filePath)) {
                                hasFodder = true;
                                splashAd.imageBean = imageBean;

                                PriorityExecutor.getInstance().getExecutor()
                                        .execute(new CachedSharpPImageTask(this, imageBean, selectId));
                            }
                        }
                    }
                }
            }
        }

        SLog.d("TadManager", "validateSplashOrderExists, ret: " + hasFodder + ", oder.subType: " + order.subType
                + ", splashType: " + splashType);
        // The do-while(false) only scopes the timing around setOrder.
        if (hasFodder) {
            do {
                long setOrderBegin = CostAnalysis.currentTimeMillis();
                splashAd.setOrder(order, splashType);
                CostAnalysis.logCost("[validateSplashOrderExists] splashAd.setOrder", CostAnalysis.currentTimeMillis() - setOrderBegin);

            } while (false);
        } else {
            splashAd.invalidateOrder();
            SplashReporter.getInstance().fillResourceCheck(1200, order, selectId);
        }
    }

    /**
     * Tries at most uoidArray.length candidates, starting at play round modulo the length and
     * stepping one index per rejection. Example: three uoids and round 4 visit indexes 1, 2, 0. A
     * cache miss on the first try ends the search at once; later misses just advance. If every
     * candidate is rejected, an empty item with oid "55" is filled and 1156 is reported.
     */
    protected TadOrder getNextOrder(int adType,
                                    TadLocItem adItem, AdBase loadItem, TadEmptyItem emptyItem, String selectId) {

        SLog.d("TadManager", "getNextOrder, adType: " + adType + ", adItem: " + adItem + ", loadItem: " + loadItem
                + ", emptyItem: " + emptyItem + ", selectId: " + selectId);
        TadOrder order = null;
        if (loadItem == null) {
            return order;
        }

        int loid = adType;
        String channel = loadItem.channel;

        if (adItem == null) {
            SplashReporter.getInstance().fill(1100,
                    new String[] { "channel" }, new String[] { channel },
                    selectId);
            return null;
        }

        String[] uoidArray = adItem.getUoidArray();
        if (uoidArray == null || uoidArray.length == 0) {
            SplashReporter.getInstance().fill(1100,
                    new String[] { "channel" }, new String[] { channel },
                    selectId);
            return null;
        }

        int tryTimes = 0;
        int attempt = uoidArray.length;
        int currentRound = -1;
        while (tryTimes < attempt) {
            tryTimes += 1;

            // The round is read once per call; later steps advance the local copy and never change
            // splashRound.
            if (currentRound < 0) {
                currentRound = getCurrentRound(loid, channel);
            }

            int adRound = wrapIndex(currentRound, uoidArray.length);

            String uoid = uoidArray[adRound];

            SLog.d("TadManager", "getNextOrder, pick uoid: " + uoid + ", adRound: " + adRound
                    + ", len: " + uoidArray.length);

            order = getOrderFromCache(uoid);
            SLog.d("TadManager", "getNextOrder, pick order, order: " + order + ", channel: " + channel
                    + " adType: " + adType);

            String oid = "";
            String[] oidArray = adItem.getOidArray();
            // oid defaults to "" when the oid array is missing or shorter than the uoid array.
            if (oidArray != null && adRound < oidArray.length) {
                oid = oidArray[adRound];
            }
            SLog.d("TadManager", "getNextOrder, pick oid: " + oid + " times: " + tryTimes);

            // Only the first pick can end the search on a miss: an oid of "55" fills the empty
            // item, and any other oid reports 1103 with isfirst "0".
            if (tryTimes == 1 && order == null) {
                // 缓存不存则不走下一个round
                if (!"55".equals(oid)) {
                    SplashReporter.getInstance().fill(1103,
                            new String[]{"channel", "uoid", "isfirst"},
                            new String[]{channel, uoid, "0"},
                            selectId);

                } else {
                    fillEmptyItem(emptyItem, oid, uoid, channel, adType, adItem.getLoc(), loadItem.loadId,
                            adItem.getServerDataAt(adRound), adItem.getRequestId());
                    SLog.d("TadManager", "getNextOrder channel:" + channel + " adType:" + adType + " oid:" + oid);
                }
                return null;
            }

            boolean canOrderBePlayed = false;

            if (order != null) {
                List orderEffectTimeArrayList = adItem.getEffectTimeArrayList();
                SLog.d("TadManager", "getNextOrder, orderEffectTimeArrayList: " + orderEffectTimeArrayList);
                if (orderEffectTimeArrayList != null && adRound < orderEffectTimeArrayList.size()) {
                    List<String> effectTimeList = (List<String>) orderEffectTimeArrayList.get(adRound);
                    // The effect time list is written into the cached order itself, before
                    // cloning, so isOrderInPlayTime sees the list for this index.
                    order.effectTimeArrayList = effectTimeList;
                    SLog.d("TadManager", "getNextOrder, effectTimeArrayList: "
                            + order.effectTimeArrayList);
                } else {
                    SLog.d("TadManager", "getNextOrder, orderEffectTimeArrayList == null || adRound >= orderEffectTimeArrayList.size()");
                }
            }

            // canOrderBePlayed receives the cached order before its fields are stamped, so the
            // pv-limit check uses the cached order's own oid.
            canOrderBePlayed = canOrderBePlayed(order, tryTimes);
            if (!canOrderBePlayed) {
                currentRound += 1;
                continue;
            }

            // Cloning before stamping keeps the per-index oid, channel, loc and serverData out of
            // the shared cached order, which another channel may pick too.
            order = order.clone();
            order.oid = oid;
            order.uoid = uoid;
            order.channel = channel;
            order.loid = loid;
            order.loadId = loadItem.loadId;
            order.loc = adItem.getLoc();
            order.requestId = adItem.getRequestId();
            order.serverData = adItem.getServerDataAt(adRound);
            SLog.d("TadManager", "getNextOrder channel:" + channel + " adType:" + adType + " order:" + order.describe());
            return order;
        }

        //所有素材都不存在,兜底策略
        fillEmptyItem(emptyItem, "55", "", channel, adType,
                adItem.getLoc(), loadItem.loadId, "", adItem.getRequestId());
        SplashReporter.getInstance().fill(1156,
                new String[]{"channel"},
                new String[]{channel},
                selectId);

        return null;
    }

    /**
     * Does nothing for a null item; otherwise it overwrites every listed field.
     */
    private void fillEmptyItem(TadEmptyItem emptyItem, String oid, String uoid,
                               String channel, int adType, String loc, String loadId,
                               String serverData, String requestId) {
        if (emptyItem != null) {
            emptyItem.oid = oid;
            emptyItem.uoid = uoid;
            emptyItem.channel = channel;
            emptyItem.loid = adType;
            emptyItem.loc = loc;
            emptyItem.loadId = loadId;
            emptyItem.serverData = serverData;
            emptyItem.requestId = requestId;
        }
    }

    /**
     * For a non-negative index this gives 0 to size-1 (for example 7 % 3 = 1); getNextOrder only
     * calls it after making sure the array length is non-zero.
     */
    protected int wrapIndex(int index, int size) {
        return index % size;
    }

    /**
     * Returns false for a null or empty path without touching the file system.
     */
    private static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    protected  TadOrder getOrderFromCache(String uoid) {
        synchronized (orderMap) {
            return orderMap.get(uoid);
        }
    }

    /**
     * Ignores adType and channel and returns the single global play round, so every channel
     * rotates from the same counter.
     */
    protected int getCurrentRound(int adType, String channel) {
        int currentRound = 0;
        currentRound = getPlayRound();
        return currentRound;
    }

    /**
     * Returns early only when neither started nor exiting; stop(true) tears down even if start
     * never succeeded. Failures from unregistering the receiver, for example one never registered,
     * are swallowed. StopTask is submitted before any executor shutdown, and exit also drops the
     * config listener, the cached maps and the preferences.
     */
    public synchronized void stop(boolean exit) {
        try {
            SLog.d("TadManager", "stop, isExit: " + exit);
            if (!started && !exit) {
                return;
            }

            try {
                if (mContext != null) {
                    mContext.unregisterReceiver(connectivityReceiver);
                }
            } catch (Throwable t) { }

            if (Build.VERSION.SDK_INT >= 9) {
                PriorityExecutor.getInstance().getExecutor().execute(new StopTask(this));
            }

            if (exit) {
                ListenerRegistry.unregister(configListener);
                clearCache();

                SplashPreferences.reset();
                PriorityExecutor.getInstance().shutdown();
            }

            started = false;
        } catch (Throwable e) {
            SLog.d("TadManager", "stop failed: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Empties locItemMap and the request times and resets the snapshot, but leaves orderMap as it
     * is.
     */
    public void clearCache() {
        locItemMap.clear();
        requestTimeMap.clear();
        TadCacheSplash.getInstance().reset();
    }

    /**
     * Returns the channel-level server data from the channel's location item, or null when the map
     * is empty, the channel is empty or no item matches.
     */
    public String getChannelServerData(String channel)
    {
        String serverData = null;
        if (TadUtil.isEmpty(locItemMap) || TextUtils.isEmpty(channel)) {
            return serverData;
        }

        TadLocItem item = null;
        try {
            item = locItemMap.get(channel);
        } catch (Throwable e) { }
        if (item != null) {
            serverData = item.getChannelServerData();
        }

        return serverData;
    }

    /**
     * Copies the channel's server data and loc onto the order; channel is set only when a location
     * item matches, otherwise the order is unchanged.
     */
    public void fillOrderChannel(TadOrder order, String channel)
    {
        if (TadUtil.isEmpty(locItemMap) || order == null) {
            return;
        }

        TadLocItem item = null;
        item = locItemMap.get(channel);

        if (item != null) {
            order.serverData = item.getServerData();
            order.loc = item.getLoc();
            order.channel = channel;
        }
    }

    /**
     * priceMode 1 is playable only on the first try of a getNextOrder pass. Other orders are
     * playable whenever the network is up; offline they must pass offlineStopFlag, the time window
     * and the pv limit, in that order.
     */
    private boolean canOrderBePlayed(TadOrder order, int times) {
        if (order == null) {
            SLog.d("TadManager", "canOrderBePlayed, order == null");
            return false;
        }

        // CPD 订单只在第一次选取时播放
        if (order.priceMode == 1) {
            if (times == 1) {
                SLog.d("TadManager", "canOrderBePlayed, order.priceMode == 1, CPD order, times = " + times);
                return true;
            }
            SLog.d("TadManager", "canOrderBePlayed, order.priceMode == 1, CPD order, times = " + times
                    + ", abnormal round ,return false");
            return false;
        }

        if (AdCoreSystemUtil.isNetworkAvailable()) {
            SLog.d("TadManager", "canOrderBePlayed, network available, CPM.");
            return true;
        }

        if (order.offlineStopFlag) {
            SLog.d("TadManager", "canOrderBePlayed, no network and offlineStopFlag = true.");
            return false;
        }

        if (!isOrderInPlayTime(order)) {
            SLog.d("TadManager", "canOrderBePlayed, no network and order not in play time.");
            return false;
        }

        if (hasOrderReachLimit(order)) {
            SLog.d("TadManager", "canOrderBePlayed, no network and order reach limit.");
            return false;
        }
        return true;
    }

    /**
     * A pvLimit of 0 or less means no limit. A positive pvFcs is subtracted before OrderCache
     * checks it. Example: pvLimit 10 and pvFcs 3 are checked against 7.
     */
    private boolean hasOrderReachLimit(TadOrder order) {
        if (order == null) {
            return true;
        }
        if (order.pvLimit <= 0) {
            return false;
        }

        String oid = order.oid;
        int pvLimit = order.pvLimit;
        int pvFcs = order.pvFcs;
        SLog.d("TadManager", "hasOrderReachLimit, oid: " + oid + ", pvLimit: " + pvLimit + ", pvFcs: " + pvFcs);
        if (pvFcs > 0) {
            pvLimit -= pvFcs;
        }
        if (OrderCache.getInstance().hasReachLimit(oid, pvLimit)) {
            SLog.d("TadManager", "oid: " + oid + " hasReachLimit!");
            return true;
        }
        return false;
    }

    /**
     * Each entry is "start-end" in minutes since midnight, clamped to 0..1440, and both bounds
     * count as inside. The loop stops at the first range that contains the current time; otherwise
     * the result reflects the last non-empty entry. Example: "480-720" at 09:30 gives 570, which
     * is in range, so true; "720-480" is rejected as start >= end.
     */
    private boolean isOrderInPlayTime(TadOrder order) {

        boolean playable = true;
        if (order == null) {
            playable = false;
            SLog.d("TadManager", "isOrderInPlayTime, order == null");
            return playable;
        }
        List<String> effectTimeArrayList = order.effectTimeArrayList;
        if (TadUtil.isEmpty(effectTimeArrayList)) {
            playable = true;
            SLog.d("TadManager", "isOrderInPlayTime, effectTimeArrayList is empty.");
            return playable;
        }
        for (String timeStr : effectTimeArrayList) {
            SLog.d("TadManager", "isOrderInPlayTime, timeRange: " + timeStr);
            int extactStartTime = 0;
            int extactEndTime = 0;
            if (!TextUtils.isEmpty(timeStr)) {
                String[] timeRangeArray = timeStr.split("-");
                if (timeRangeArray != null && timeRangeArray.length == 2) {
                    try {
                        extactStartTime = Integer.valueOf(timeRangeArray[0]);
                        extactEndTime = Integer.valueOf(timeRangeArray[1]);
                    } catch (Exception e) {
                        playable = false;
                        SLog.e("TadManager", "isOrderInPlayTime, exact start & end time error.", e);
                        continue;
                    }
                    if (extactStartTime < 0) extactStartTime = 0;
                    if (extactEndTime > (24 * 60)) extactEndTime = (24 * 60);

                    boolean isValidCfg = extactStartTime < extactEndTime;
                    if (!isValidCfg) {
                        playable = false;
                        SLog.d("TadManager", "isOrderInPlayTime, start should < end, start: "
                                + extactStartTime + ", end: " + extactEndTime);
                        continue;
                    }
                    playable = true;
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTimeInMillis(System.currentTimeMillis());
                    int currHour = myCalendar.get(Calendar.HOUR_OF_DAY);
                    int currMinute = myCalendar.get(Calendar.MINUTE);
                    // Minutes since midnight, at most 1439, so an end clamped to 1440 covers the
                    // day's last minute.
                    int currentTimeInt = currHour * 60 + currMinute;
                    //开始和结束时间判断
                    SLog.d("TadManager", "isOrderInPlayTime, start: " + extactStartTime
                            + ", end: " + extactEndTime
                            + ", current: " + currentTimeInt);
                    if (currentTimeInt > extactEndTime || currentTimeInt < extactStartTime) {
                        playable = false;
                        continue;
                    }
                    break;
                } else {
                    playable = false;
                    SLog.d("TadManager", "isOrderInPlayTime, time range split error.");
                    continue;
                }
            }
        }
        return playable;
    }

    /**
     * Matches selectId case-insensitively against the channel's uoid array and returns the server
     * data at the first matching index; "" when nothing matches or any input is missing.
     */
    public String getServerDataForOid(SplashAdLoader splashAd, String selectId) {
        String serverData = "";
        do {
            if (TextUtils.isEmpty(selectId) || splashAd == null || locItemMap == null) {
                break;
            }

            TadLocItem adItem = locItemMap.get(splashAd.channel);
            if (adItem == null) {
                break;
            }

            int hitIndex = -1;
            String[] uoidArray = adItem.getUoidArray();
            if (uoidArray != null) {
                for (int i = 0; i < uoidArray.length; i++) {
                    if (selectId.equalsIgnoreCase(uoidArray[i])) {
                        hitIndex = i;
                        break;
                    }
                }
            }

            if (hitIndex >= 0) {
                serverData = adItem.getServerDataAt(hitIndex);
            }

        } while (false);

        return serverData;
    }

    /**
     * Built with this during field initialisation; addConfigListener registers it and stop(true)
     * unregisters it.
     */
    ListenerRegistry.RegistryListener configListener = new ConfigChangeListener(this);

    /**
     * Registered by registerConnectivityReceiver for connectivity changes and unregistered in
     * stop.
     */
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
}
