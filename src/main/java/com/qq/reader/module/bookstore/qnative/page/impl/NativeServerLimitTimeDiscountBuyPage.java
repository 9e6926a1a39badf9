package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of books sold at a discount for a limited time; its answer names the discount events
 * ("eventList"), which the screen showing it broadcasts to its fragments.
 */
public class NativeServerLimitTimeDiscountBuyPage extends NativePageBase {

    public ArrayList<String> eventList = new ArrayList<String>();

    public NativeServerLimitTimeDiscountBuyPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        eventList.clear();
        JSONArray events = jsonObject.optJSONArray("eventList");
        for (int i = 0; events != null && i < events.length(); i++) {
            eventList.add(events.optString(i));
        }
    }
}
