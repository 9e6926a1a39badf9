package com.tencent.adcore.service;

import com.tencent.adcore.network.PersistentCookieStore;
import com.tencent.adcore.utility.SLog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The ad modules' cookies: once initCookie has run, every HttpURLConnection keeps its cookies in a
 * PersistentCookieStore, which is written to preferences on sync.
 */
public class CookieManager2 {
    private static final CookieManager2 INSTANCE = new CookieManager2();

    private PersistentCookieStore store;

    public static CookieManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void initCookie() {
        if (store != null) {
            return;
        }
        try {
            store = new PersistentCookieStore();
            CookieHandler.setDefault(new CookieManager(store, CookiePolicy.ACCEPT_ALL));
        } catch (Throwable t) {
            SLog.e("CookieManager2", "initCookie failed", t);
        }
    }

    public synchronized void syncCookies() {
        if (store != null) {
            store.persistCookies();
        }
    }

    public void flush() {
        syncCookies();
    }

    public void onPingSuccess() {
        syncCookies();
    }
}
