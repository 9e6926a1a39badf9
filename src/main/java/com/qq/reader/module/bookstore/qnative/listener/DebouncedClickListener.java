/*
 * Passes a click on to onDebouncedClick only when more than 1000 ms have passed since the last
 * accepted click, while every click is still reported to StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;

import com.qq.reader.statistics.StatProxy;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    public DebouncedClickListener() {
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // For example, clicks at t, t+600 and t+1200 ms: the first and third are accepted and the
        // second is dropped.
        if (currentTimeMillis - this.lastClickTime > 1000) {
            this.lastClickTime = currentTimeMillis;
            onDebouncedClick(v);
        }
        StatProxy.onClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
