package com.qq.reader.view.sticky;

import android.widget.AbsListView;

import org.json.JSONObject;

/**
 * The screen over a sticky header's tabs: a tab's page hands it the header's data (the page's
 * "book" part, or null), says when a load failed, and passes on its list's scroll state.
 */
public interface StickyHost {

    void onDataReceived(JSONObject headerData, boolean fromCache);

    void onLoadFailed();

    void onScrollStateChanged(AbsListView view, int scrollState);
}
