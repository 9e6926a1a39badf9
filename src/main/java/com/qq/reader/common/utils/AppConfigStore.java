package com.qq.reader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

/**
 * 服务器下发的页面配置（JSON 文本），按配置号存取；没有时为空串
 */
public class AppConfigStore {

    private static final String PREFS = "app_config_store";

    private static AppConfigStore instance;

    private final SharedPreferences prefs;

    private AppConfigStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore(ReaderApplication.getApplicationImp());
        }
        return instance;
    }

    public String getConfig(int key) {
        return prefs.getString(String.valueOf(key), defaultConfig(key));
    }

    /**
     * What a config is before the server sends one: 16 the tabs of the book list square, 23 the
     * sorts of the comment square's activity ranking, 17 the tabs of my collection (book lists, topics), 24 the tabs of a book's fans ranking, 32 the tabs of a fans club's
     * activity record, 33 the tabs of the follow list, 35 the topics
     * of the book lists.
     */
    private static String defaultConfig(int key) {
        if (key == 23) {
            return "{\"items\":[{\"title\":\"周榜\",\"name\":\"排行-周榜\",\"sort\":\"week\"},"
                    + "{\"title\":\"月榜\",\"name\":\"排行-月榜\",\"sort\":\"month\"},"
                    + "{\"title\":\"总榜\",\"name\":\"排行-总榜\",\"sort\":\"total\"}]}";
        }
        if (key == 24) {
            return "{\"items\":[{\"title\":\"周榜\",\"tag\":\"0\"},{\"title\":\"月榜\",\"tag\":\"1\"},"
                    + "{\"title\":\"总榜\",\"tag\":\"2\"}]}";
        }
        if (key == 32) {
            return "{\"items\":[{\"title\":\"获得\",\"tag\":\"acquire\"},{\"title\":\"消耗\",\"tag\":\"consume\"}]}";
        }
        if (key == 35) {
            return "{\"items\":[{\"title\":\"话题\",\"key\":\"1\"}]}";
        }
        if (key == 33) {
            return "{\"items\":[{\"title\":\"关注\",\"actionTag\":\"1\"},{\"title\":\"粉丝\",\"actionTag\":\"2\"}]}";
        }
        if (key == 17) {
            return "{\"items\":[{\"title\":\"书单\",\"actionTag\":\"myCollection_bookList\"},"
                    + "{\"title\":\"专题\",\"actionTag\":\"myCollection_subject\"}]}";
        }
        if (key == 16) {
            return "{\"items\":[{\"title\":\"推荐\",\"actionTag\":\"classics\"},"
                    + "{\"title\":\"最新\",\"actionTag\":\"most_new\"},{\"title\":\"最热\",\"actionTag\":\"most_hot\"}]}";
        }
        return "";
    }

    public String getString(int key) {
        return getConfig(key);
    }

    public String readConfig(int key) {
        return getConfig(key);
    }
}
