package com.qq.reader.common.utils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

import java.util.HashMap;
import java.util.Map;

public class StatUtils {

    /**
     * Reports that an ad was shown: which card on which page, the book it was shown for, the ad
     * and its place.
     */
    public static void reportAdItem(String cardName, String pageKey, long fromBid, long adId, int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("card", cardName);
        params.put("page", pageKey);
        params.put("bid", String.valueOf(fromBid));
        params.put("aid", String.valueOf(adId));
        params.put("position", String.valueOf(position));
        RDM.stat("event_ad_item_show", params, ReaderApplication.getApplicationImp());
    }
}
