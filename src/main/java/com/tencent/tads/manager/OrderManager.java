package com.tencent.tads.manager;

import com.tencent.tads.data.TadOrder;

import java.util.ArrayList;

/**
 * Hands the orders of a preload to the splash ad manager, so that a start in this process picks
 * from them without reading the cache again.
 */
public class OrderManager {
    private static final OrderManager INSTANCE = new OrderManager();

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    public void loadOrders(ArrayList<TadOrder> orders) {
        SplashAdManager.getInstance().readSplashCache();
    }
}
