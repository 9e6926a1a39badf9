/*
 * Item-click form of debouncing: a click reaches onItemClicked only when more than 1000 ms have
 * passed since the last accepted click, and every click is still reported to StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;
import android.widget.AdapterView;

import com.qq.reader.statistics.StatProxy;

import java.util.Calendar;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;

    public DebouncedItemClickListener() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,int position,long id) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // The gap is measured from the last accepted click, not the last click, so steady clicks
        // every 600 ms get through one time in two.
        if (currentTimeMillis - this.lastClickTime > 1000) {
            this.lastClickTime = currentTimeMillis;
            onItemClicked(adapterView, view, position, id);
        }
        StatProxy.onItemClick(this, adapterView, view, position, id);
    }

    public abstract void onItemClicked(AdapterView<?> adapterView, View view,int position,long id);
}
