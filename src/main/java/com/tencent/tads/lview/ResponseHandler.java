/*
 * Builds a map of orders by uoid from "orders" and a map of SplashAdItem by channel from "index",
 * and hands both to the request only after the whole answer is read, so an exception anywhere
 * discards both. Each index entry becomes a TadLocItem stamped with the request's id, which
 * records which request gave that index.
 */
package com.tencent.tads.lview;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.SplashAdItem;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an lview answer into its request: the orders by uoid ("orders") and the splash index of each
 * channel ("index"). An answer that can't be read leaves the request without either.
 */
class ResponseHandler {
    static void parse(String body, LviewRequest request) {
        try {
            JSONObject json = new JSONObject(body);
            HashMap<String, TadOrder> orders = new HashMap<String, TadOrder>();
            JSONArray array = json.optJSONArray("orders");
            for (int i = 0; array != null && i < array.length(); i++) {
                TadOrder order = parseOrder(array.getJSONObject(i));
                // Two orders with the same uoid keep the later one, and an order without "uoid" is
                // keyed by "".
                orders.put(order.uoid, order);
            }
            HashMap<String, Object> extras = new HashMap<String, Object>();
            array = json.optJSONArray("index");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject index = array.getJSONObject(i);
                // "effectTimes" is an array of arrays: entry j becomes the j-th list of play-time
                // strings, and an entry that is not an array becomes an empty list.
                List<List<String>> times = new ArrayList<List<String>>();
                JSONArray t = index.optJSONArray("effectTimes");
                for (int j = 0; t != null && j < t.length(); j++) {
                    times.add(toList(t.optJSONArray(j)));
                }
                TadLocItem item = new TadLocItem(index.optString("loc"), request.getRequestId(),
                        index.optString("serverData"), toArray(index.optJSONArray("oids")),
                        toArray(index.optJSONArray("uoids")), toArray(index.optJSONArray("serverDatas")), times);
                // Keyed by channel, so a second entry for the same channel replaces the first.
                extras.put(index.optString("channel"), new SplashAdItem(index.optString("channel"), item));
            }
            // Reached only when the whole body parsed, so the request never gets half an answer.
            request.addOrders(orders);
            request.addExtras(extras);
        } catch (Exception e) {
            SLog.e("ResponseHandler", "parse error.", e);
        }
    }

    /**
     * Missing keys take the org.json defaults: "" for strings, 0 for ints and false for booleans.
     * The JSON names "abstract", "offlineStop" and "firstPlay" differ from the field names.
     */
    private static TadOrder parseOrder(JSONObject o) {
        TadOrder order = new TadOrder();
        order.oid = o.optString("oid");
        order.uoid = o.optString("uoid");
        order.subType = o.optInt("subType");
        order.resourceUrl0 = o.optString("resourceUrl0");
        order.resourceUrl1 = o.optString("resourceUrl1");
        order.sharpPUrl = o.optString("sharpPUrl");
        order.playVid = o.optString("playVid");
        order.videoVid = o.optString("videoVid");
        order.timelife = o.optInt("timelife");
        order.videoTimeLife = o.optInt("videoTimeLife");
        order.h5TimeLife = o.optInt("h5TimeLife");
        order.volume = o.optInt("volume");
        order.title = o.optString("title");
        order.abstractStr = o.optString("abstract");
        order.url = o.optString("url");
        order.openSchemeType = o.optInt("openSchemeType");
        order.icon = o.optString("icon");
        order.logoHeight = o.optInt("logoHeight");
        order.priceMode = o.optInt("priceMode");
        order.pvLimit = o.optInt("pvLimit");
        order.pvFcs = o.optInt("pvFcs");
        order.offlineStopFlag = o.optBoolean("offlineStop");
        order.isFirstPlaySplash = o.optBoolean("firstPlay");
        return order;
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * A missing JSON array gives null, not an empty array; each element that is present is read as
     * a string.
     */
    private static String[] toArray(JSONArray array) {
        return array == null ? null : toList(array).toArray(new String[0]);
    }
}
