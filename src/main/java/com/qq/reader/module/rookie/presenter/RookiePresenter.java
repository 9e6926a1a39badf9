package com.qq.reader.module.rookie.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.rookie.model.RookieAdvItem;
import com.qq.reader.view.dialog.AdvDialogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers for new readers, by the place in the app they show at (0: the home pop-up, 1-3: the
 * month area's boy, girl and publish pages, 8: the reader's pay page, 9: the benefit tab), and the
 * gift bars of the month tabs (4-6). They come from the server (rookie/gift) for the reader
 * signed in; the screens that show them hear each update.
 */
public class RookiePresenter {
    private static RookiePresenter instance;
    private final SparseArray<RookieAdvItem> advItems = new SparseArray<RookieAdvItem>();
    private final SparseArray<RookieAdvItem> giftItems = new SparseArray<RookieAdvItem>();
    private final List<RookieUpdateListener> listeners = new ArrayList<RookieUpdateListener>();
    private boolean available;
    private boolean taskActive;
    private boolean busy;
    private int rookiePart;

    /**
     * Told when the offers were loaded anew.
     */
    public interface RookieUpdateListener {
        void onRookieUpdate(boolean success, boolean fromCache);
    }

    public static synchronized RookiePresenter getInstance() {
        if (instance == null) {
            instance = new RookiePresenter();
        }
        return instance;
    }

    /**
     * The offer for the place; null when there is none.
     */
    public synchronized RookieAdvItem getAdvItem(int position) {
        return advItems.get(position);
    }

    /**
     * The offer for the place; with consume it is handed out once.
     */
    public synchronized RookieAdvItem getAdvItem(int position, boolean consume) {
        RookieAdvItem item = advItems.get(position);
        if (consume) {
            advItems.remove(position);
        }
        return item;
    }

    /**
     * The gift bar of a month tab (4: boy, 5: girl, 6: publish); with consume it is handed out once.
     */
    public synchronized RookieAdvItem getGiftItem(int position, boolean consume) {
        RookieAdvItem item = giftItems.get(position);
        if (consume) {
            giftItems.remove(position);
        }
        return item;
    }

    /**
     * Whether the reader is a new reader with offers.
     */
    public synchronized boolean isAvailable() {
        return available;
    }

    /**
     * Whether the reader is doing a new-reader task now.
     */
    public synchronized boolean isTaskActive() {
        return taskActive;
    }

    /**
     * Whether a new-reader pop-up is being opened now; the other home pop-ups wait for it.
     */
    public synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Whether the home pop-up offer waits to be shown.
     */
    public synchronized boolean hasPendingPopup() {
        return advItems.get(0) != null;
    }

    /**
     * Which part of the new-reader page the reader has reached (0: none).
     */
    public synchronized int getRookiePart() {
        return rookiePart;
    }

    /**
     * Sets whether the reader still has offers and a task going (an offer's time ran out: both
     * off).
     */
    public synchronized void setState(boolean available, boolean taskActive) {
        this.available = available;
        this.taskActive = taskActive;
    }

    public void openAdv(Activity activity, RookieAdvItem item) {
        if (item != null) {
            openUrl(activity, !TextUtils.isEmpty(item.qurl) ? item.qurl : item.jumpUrl);
        }
    }

    /**
     * Opens a qurl in the app, any other address as a web page.
     */
    public void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if (URLCenter.isMatchQURL(url)) {
                URLCenter.excuteURL(activity, url);
            } else {
                JumpUtil.openWebPage(activity, url, null);
            }
        } catch (Exception e) {
            Logger.e("RookiePresenter", e.getMessage());
        }
    }

    public void execute(Activity activity, String qurl) {
        openUrl(activity, qurl);
    }

    /**
     * Shows the offer's guide over the screen, as a home pop-up.
     */
    public void showGuide(Activity activity, RookieAdvItem item) {
        if (item != null) {
            AdvDialogManager.getInstance().showRookieAdv(activity, item, true);
        }
    }

    public synchronized void addListener(RookieUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RookieUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the reader's offers anew and tells the listeners.
     */
    public void refresh() {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String content, long time) {
                boolean ok = false;
                try {
                    ok = parse(new JSONObject(content));
                } catch (Exception e) {
                    Logger.e("RookiePresenter", e.getMessage());
                }
                notifyListeners(ok);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                notifyListeners(false);
            }
        }) {
            {
                mUrl = AppConfig3.SERVER_ROOT + "rookie/gift";
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    synchronized boolean parse(JSONObject json) {
        if (json.optInt("code", -1) != 0) {
            return false;
        }
        advItems.clear();
        giftItems.clear();
        available = json.optBoolean("available");
        taskActive = json.optBoolean("taskActive");
        rookiePart = json.optInt("part");
        JSONArray advs = json.optJSONArray("advs");
        for (int i = 0; advs != null && i < advs.length(); i++) {
            JSONObject adv = advs.optJSONObject(i);
            advItems.put(adv.optInt("position"), RookieAdvItem.parse(adv));
        }
        JSONArray gifts = json.optJSONArray("gifts");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject gift = gifts.optJSONObject(i);
            giftItems.put(gift.optInt("position"), RookieAdvItem.parse(gift));
        }
        return true;
    }

    private void notifyListeners(boolean success) {
        List<RookieUpdateListener> copy;
        synchronized (this) {
            copy = new ArrayList<RookieUpdateListener>(listeners);
        }
        for (RookieUpdateListener listener : copy) {
            listener.onRookieUpdate(success, false);
        }
    }
}
