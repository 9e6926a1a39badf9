/*
 * Keeps a lazily created singleton cache of key/value settings backed by the "setting" table of
 * ConfigDatabase. The first GetSetting, SetSetting or GetSettingSet call fills a synchronized map
 * from the table, and writes update the map before replacing the row in the database. The device
 * id list is stored under one key as a pipe-separated string, which getImeiList parses and getImei
 * joins with semicolons. resetSetting deletes a fixed set of keys in one transaction and then
 * reloads the map from the table.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Config {

    public static final String SettingIMEIList = "SettingIMEIList";
    public static final String SettingQIMEI = "QIMEI";
    public static final String SettingYWGuid = "SettingYWGuid";
    public static final String SettingYWKey = "SettingYWKey";
    public static final String SettingSource = "Source";
    public static final String SettingUUID = "UUID";
    public static final String SettingCmfuToken = "SettingCmfuToken";
    private static Config mInstance;
    Map<String, String> settingSet;
    HashSet<String> imeiSet;

    /**
     * Synchronized so concurrent first calls create only one instance; the settings map is loaded
     * later, on first use.
     */
    public static synchronized Config getInstance() {
        if (mInstance == null) {
            mInstance = new Config();
        }
        return mInstance;
    }

    /**
     * True only before the first getInstance call; it says nothing about whether settings were
     * loaded.
     */
    public static boolean QDConfigISNull() {
        return mInstance == null;
    }


    private Config() {

    }


    /**
     * A fresh map replaces settingSet before the query, so a reload drops entries that exist only
     * in memory; if the query throws, the error is logged and the map stays empty or partly
     * filled, never null.
     */
    private void loadUserSettingFromDB() {
        Cursor cursor = null;
        try {
            settingSet = Collections.synchronizedMap(new HashMap<String, String>());

            try {
                // Each row's Key and Value columns become one map entry, and a later row with the
                // same key overwrites an earlier one.
                cursor = ConfigDatabase.getInstance().query("setting", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("Key"));
                    String value = cursor.getString(cursor.getColumnIndex("Value"));
                    settingSet.put(key, value);
                }

            } catch (Exception e) {
                YWLoginLog.e(e.getMessage());
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 获取用户设置
     *
     * @param key          键
     * @param defultString 默认值
     */
    public String GetSetting(String key, String defultString) {
        // A null value stored for the key also yields the default.
        if (settingSet == null) {
            loadUserSettingFromDB();
        }

        return settingSet.get(key) != null ? settingSet.get(key) : defultString;
    }

    public void reloadSetting() {
        loadUserSettingFromDB();
    }

    /**
     * 保存用户设置
     *
     * @param key   键
     * @param value 值
     * @return 是否设置成功
     */
    public boolean SetSetting(String key, String value) {
        // Loads first so the put never hits a null map.
        if (settingSet == null) {
            loadUserSettingFromDB();
        }

        settingSet.put(key, value);
        // The map keeps the new value even when the database write fails.
        return setUserSettingToDB(key, value);

    }

    /**
     * Returns the live cache itself, so changes made through it affect later GetSetting results
     * but are not written to the database.
     */
    public Map<String, String> GetSettingSet() {
        if (settingSet == null) {
            loadUserSettingFromDB();
        }
        return settingSet;
    }


    private boolean setUserSettingToDB(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("Key", key);
        cv.put("Value", value);
        // SQLite replace returns the new row id, or -1 on error, so only a positive id counts as
        // success.
        return ConfigDatabase.getInstance().replace("setting", null, cv) > 0;
    }

    public boolean updateImei(String imei) {
        ArrayList<String> imeiList = getImeiList();
        boolean isCurrentImei = false;
        for (int i = 0; i < imeiList.size(); i++) {
            // Case is ignored, so "abc" and "ABC" count as the same id and no second entry is
            // added.
            if (imeiList.get(i).equalsIgnoreCase(imei)) {
                isCurrentImei = true;
            }
        }

        if (!isCurrentImei) {
            // With "a|b" stored, adding "c" builds "a|b|c|" and the trailing pipe is cut to
            // "a|b|c"; with nothing stored, the list holds one empty string, so "c" is stored as
            // "|c".
            imeiList.add(imei);
            StringBuffer newImeiList = new StringBuffer();
            for (int i = 0; i < imeiList.size(); i++) {
                newImeiList.append(imeiList.get(i) + "|");
            }
            String resultList = newImeiList.toString();
            resultList = resultList.substring(0, resultList.length() - 1);
            return SetSetting(Config.SettingIMEIList, resultList);
        }

        // Returns true when the id was already in the list.
        return true;
    }

    public ArrayList<String> getImeiList() {
        String imeiList = GetSetting(SettingIMEIList, "");

        // The pipe is escaped because split takes a regex; an empty setting yields one empty
        // element, and trailing empty pieces are dropped.
        String[] imeis = imeiList.split("\\|");
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < imeis.length; i++) {
            result.add(imeis[i]);
        }

        return result;
    }

    /**
     * 获取imei字段
     */
    public String getImei() {
        String imei = "";
        StringBuffer sb = new StringBuffer();
        List<String> imeis = getImeiList();
        if (imeis != null && imeis.size() > 0) {
            for (int i = 0; i < imeis.size(); i++) {
                String s = imeis.get(i);
                // Empty entries are skipped and each kept id gets a ";" prefix, the first of which
                // is removed below, e.g. ["", "a", "b"] gives "a;b".
                if (!TextUtils.isEmpty(s)) {
                    sb.append(";").append(s);
                }
            }
            if (sb.toString().length() > 1) {
                imei = sb.toString().substring(1);
            }
        }
        return imei;
    }

    /**
     * 获取cmfu_token
     */
    public String getUserToken() {
        String cmfuToken = GetSetting(SettingCmfuToken, "");

        return cmfuToken;
    }


    public void resetSetting() {
        try {
            // Every delete runs in one transaction, which is marked successful only if none
            // throws; endTransaction in finally then commits or rolls back.
            ConfigDatabase.getInstance().beginTransaction();
            // Only the keys listed here are removed; other keys, including those declared as
            // constants in this class, remain.
            ConfigDatabase.getInstance().delete("setting", "key='SettingAutoDownloadNextChapter'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingAutoScroll'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBackColor'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBackImage'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBackImagePath'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBig5'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBookStoreNoImage'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingBrightness'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingFont'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingFontColor'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingFontSize'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingFullScreen'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingIsDirectoryDesc'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingIsNight'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingLineHeight'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingListType'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingPageSwitch'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingScreenOrientation'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingSystemBrightness'", null);
            ConfigDatabase.getInstance().delete("setting", "key='SettingReadPadding'", null);
            ConfigDatabase.getInstance().setTransactionSuccessful();

        } catch (Exception e) {
            YWLoginLog.e(e.getMessage());

        } finally {
            try {
                ConfigDatabase.getInstance().endTransaction();
            } catch (Exception e) {
                YWLoginLog.e(e.getMessage());
            }
        }
        // Reloads the cache so deleted keys leave memory as well; this runs even when the
        // transaction was rolled back.
        Config.getInstance().clearSetting();
    }

    public void clearSetting() {
        // Rebuilds the map from the database, like reloadSetting.
        loadUserSettingFromDB();
    }
}
