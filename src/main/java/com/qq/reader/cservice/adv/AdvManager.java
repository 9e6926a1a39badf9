package com.qq.reader.cservice.adv;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.AdvConfigTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's ad positions and their ads. The config comes from the server through AdvConfigTask
 * as { code, advs: [ { position, version, adList: [ ad ... ] } ] } and is kept as text in the
 * "adv" preferences, so the ads of the last fetch are there on the next start. When a fetch
 * brings new ads while a home page has ad refresh on, allAdvAction tells the pages to show them.
 */
public class AdvManager {

    private static final String TAG = "AdvManager";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_SHOW_COUNT = "showCount";
    private static final String KEY_STATUS = "status.";
    private static final String KEY_RED_POINT = "redPoint.";
    /**
     * The position whose ads the splash takes from the outside ad SDK.
     */
    private static final String POSITION_SPLASH_SDK = "204106";

    private static volatile AdvManager instance;
    /**
     * One bit for each home page (1 feed, 2 book store, 4 user centre) whose ad refresh is on.
     */
    private static int refreshPages = 0;

    private final Context context;
    private final Map<String, List<AdvItem>> advs = new HashMap<>();
    private boolean requesting = false;

    private AdvManager(Context context) {
        this.context = context.getApplicationContext();
        setConfig(AdvItem.prefs(this.context).getString(KEY_CONFIG, null));
    }

    public static AdvManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvManager.class) {
                if (instance == null) {
                    instance = new AdvManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The ads of a position that are in their time window and not used up (status 0), in the
     * server's order; never null.
     */
    public List<AdvItem> getAdvList(String position) {
        List<AdvItem> result = new ArrayList<>();
        synchronized (advs) {
            List<AdvItem> list = advs.get(position);
            if (list != null) {
                for (AdvItem item : list) {
                    if (item.isValid(context) && item.getStatus() != 0) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fetches the ad config from the server, unless a fetch is under way.
     */
    public void requestAdv() {
        synchronized (this) {
            if (requesting) {
                return;
            }
            requesting = true;
        }
        TaskScheduler.getInstance().addTask(new AdvConfigTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                try {
                    if (new JSONObject(str).optInt("code", -1) == 0 && setConfig(str)) {
                        AdvItem.prefs(context).edit().putString(KEY_CONFIG, str).apply();
                        if (refreshPages != 0) {
                            context.sendBroadcast(new Intent(AppConfig.allAdvAction));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "requestAdv " + e);
                } finally {
                    requesting = false;
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.e(TAG, "requestAdv " + e);
                requesting = false;
            }
        }));
    }

    /**
     * Takes the ads of a config text in place of the ones held; false if the text can't be read.
     */
    private boolean setConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        Map<String, List<AdvItem>> read = new HashMap<>();
        try {
            JSONArray positions = new JSONObject(config).optJSONArray("advs");
            for (int i = 0; positions != null && i < positions.length(); i++) {
                JSONObject position = positions.getJSONObject(i);
                List<AdvItem> list = new ArrayList<>();
                JSONArray adList = position.optJSONArray("adList");
                for (int j = 0; adList != null && j < adList.length(); j++) {
                    JSONObject ad = adList.getJSONObject(j);
                    AdvItem item = new AdvItem(ad.optLong("id"), ad.optString("type"));
                    item.setValueType(ad.optInt("valueType", 5));
                    item.setCategory(ad.optString("category"));
                    item.setTitle(ad.optString("title"));
                    item.setDescription(ad.optString("descr"));
                    item.setCount(ad.optString("count"));
                    item.setActionUrl(ad.optString("actionUrl"));
                    item.setReadOnline(ad.optString("readOnline"));
                    item.setImageUrl(ad.optString("imageUrl"));
                    item.setExpireDate(ad.optLong("expireDate"));
                    item.setStartDate(ad.optLong("startDate"));
                    item.setVersion(position.optString("version"));
                    JSONObject extInfo = ad.optJSONObject("extInfo");
                    item.setExtInfo(extInfo != null ? extInfo.toString() : null);
                    item.setStatus(AdvItem.prefs(context).getInt(KEY_STATUS + item.getId(), 1));
                    item.setRedPointState(AdvItem.prefs(context).getBoolean(KEY_RED_POINT + item.getId(), true) ? 1 : 0);
                    list.add(item);
                }
                read.put(position.optString("position"), list);
            }
        } catch (Exception e) {
            Logger.e(TAG, "setConfig " + e);
            return false;
        }
        synchronized (advs) {
            advs.clear();
            advs.putAll(read);
        }
        return true;
    }

    /**
     * Keeps the status the caller gave the ad, for this run and the next.
     */
    public void updateAdv(AdvItem item) {
        AdvItem.prefs(context).edit().putInt(KEY_STATUS + item.getId(), item.getStatus()).apply();
    }

    /**
     * Keeps whether the ad's red point shows, for the next fetch and the next run.
     */
    public void saveRedPoint(AdvItem item, boolean show) {
        AdvItem.prefs(context).edit().putBoolean(KEY_RED_POINT + item.getId(), show).apply();
    }

    /**
     * True when the user closed the ad today (AdvItem.saveCloseDate under the ad's id).
     */
    public static boolean isClosed(AdvItem item) {
        return AdvItem.isClosedToday(ReaderApplication.getApplicationImp(), String.valueOf(item.getId()));
    }

    /**
     * Turns a home page's ad refresh on while it shows and off when it leaves.
     */
    public static void setAdvRefreshEnabled(int page, boolean enabled) {
        if (enabled) {
            refreshPages |= page;
        } else {
            refreshPages &= ~page;
        }
    }

    /**
     * True when the position holds an ad now.
     */
    public static boolean canShowAdv(Context context, String position) {
        return !getInstance(context).getAdvList(position).isEmpty();
    }

    /**
     * True when the config holds any ad in its time window.
     */
    public static boolean isAdvAvailable() {
        AdvManager manager = getInstance(ReaderApplication.getApplicationImp());
        synchronized (manager.advs) {
            for (String position : manager.advs.keySet()) {
                if (!manager.getAdvList(position).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the splash is to come from the outside ad SDK: its position holds an ad.
     */
    public static boolean isSplashSdkEnabled() {
        return canShowAdv(ReaderApplication.getApplicationImp(), POSITION_SPLASH_SDK);
    }

    /**
     * How many splash ads were shown.
     */
    public static int getShowCount() {
        return AdvItem.prefs(ReaderApplication.getApplicationImp()).getInt(KEY_SHOW_COUNT, 0);
    }

    public static void setShowCount(int count) {
        AdvItem.prefs(ReaderApplication.getApplicationImp()).edit().putInt(KEY_SHOW_COUNT, count).apply();
    }
}
