package com.qq.reader.module.rookie.presenter;

import android.util.SparseArray;

import com.qq.reader.module.rookie.model.RookieAdvItem;

/**
 * The offers for new readers, by the place in the app they show at.
 */
public class RookiePresenter {
    private static RookiePresenter instance;
    private final SparseArray<RookieAdvItem> advItems = new SparseArray<RookieAdvItem>();
    private boolean taskActive;

    public static synchronized RookiePresenter getInstance() {
        if (instance == null) {
            instance = new RookiePresenter();
        }
        return instance;
    }

    /**
     * The offer for the place (8: the reader's pay page); null when there is none.
     */
    public synchronized RookieAdvItem getAdvItem(int position) {
        return advItems.get(position);
    }

    /**
     * Whether the reader is doing a new-reader task now.
     */
    public synchronized boolean isTaskActive() {
        return taskActive;
    }
}
