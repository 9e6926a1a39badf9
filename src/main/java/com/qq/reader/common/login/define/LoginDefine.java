package com.qq.reader.common.login.define;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

import org.json.JSONObject;

/**
 * The stored login: its type (-1 for none, 1 QQ, 2, 10 local, 50 yw account, 51 phone), the yw
 * account id (guid) and key the server issues, and the user's nick and icon. Every login type keeps
 * its account id and key in the same two places, which each type's readers reach under their own
 * names.
 */
public class LoginDefine {

    private static final String PREFS = "login_define";

    private static final String LOGIN_TYPE = "login_type";
    private static final String YW_GUID = "yw_guid";
    private static final String YW_KEY = "yw_key";
    private static final String QIDIAN_YW_GUID = "qidian_yw_guid";
    private static final String LAST_LOGIN_GUID = "last_login_guid";
    private static final String OPEN_ID = "open_id";
    private static final String QQ_OPEN_ID = "qq_open_id";
    private static final String QQ_ACCESS_TOKEN = "qq_access_token";
    private static final String QQ_PAY_TOKEN = "qq_pay_token";
    private static final String USER_NICK = "user_nick";
    private static final String USER_ICON = "user_icon";
    private static final String LOGIN_EXTRA = "login_extra";

    /**
     * The app's one store, whichever context (a screen, or the one a login helper kept) asks.
     */
    private static SharedPreferences prefs(Context context) {
        Context app = ReaderApplication.getApplicationImp();
        return (app != null ? app : context.getApplicationContext()).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getLoginType(Context context) {
        return prefs(context).getInt(LOGIN_TYPE, -1);
    }

    public static void setLoginType(Context context, int type) {
        prefs(context).edit().putInt(LOGIN_TYPE, type).commit();
    }

    // account id
    public static String getYwGuid(Context context) {
        return get(context, YW_GUID);
    }

    public static void setYwGuid(Context context, String guid) {
        put(context, YW_GUID, guid);
    }

    public static String getQidianYwGuid(Context context) {
        return get(context, QIDIAN_YW_GUID);
    }

    public static void setQidianYwGuid(Context context, String guid) {
        put(context, QIDIAN_YW_GUID, guid);
    }

    public static void setLastLoginGuid(Context context, String guid) {
        put(context, LAST_LOGIN_GUID, guid);
    }

    public static String getChannelAlternateId(Context context) {
        return get(context, LAST_LOGIN_GUID);
    }

    // account key
    public static String getYwKey(Context context) {
        return get(context, YW_KEY);
    }

    public static void setYwKey(Context context, String key) {
        put(context, YW_KEY, key);
    }

    // third-party ids
    public static void setOpenId(Context context, String openId) {
        put(context, OPEN_ID, openId);
    }

    public static String getOpenId(Context context) {
        return get(context, OPEN_ID);
    }

    public static void setQQOpenId(Context context, String openId) {
        put(context, QQ_OPEN_ID, openId);
    }

    public static String getQQOpenId(Context context) {
        return get(context, QQ_OPEN_ID);
    }

    public static void setQQAccessToken(Context context, String token) {
        put(context, QQ_ACCESS_TOKEN, token);
    }

    public static String getQQAccessToken(Context context) {
        return get(context, QQ_ACCESS_TOKEN);
    }

    public static void setQQPayToken(Context context, String token) {
        put(context, QQ_PAY_TOKEN, token);
    }

    // profile
    public static String getUserNick(Context context) {
        return get(context, USER_NICK);
    }

    public static void setUserNick(Context context, String nick) {
        put(context, USER_NICK, nick);
    }

    public static String getUserIcon(Context context) {
        return get(context, USER_ICON);
    }

    public static void setUserIcon(Context context, String icon) {
        put(context, USER_ICON, icon);
    }

    /**
     * The profile editor's name change stores the new nick under this name.
     */
    public static void updateSignature(Context context, String nick) {
        setUserNick(context, nick);
    }

    /**
     * Nick and icon from a profile object ("nick", "icon"); null clears them.
     */
    public static void setUserInfo(Context context, JSONObject info) {
        setUserNick(context, info == null ? null : info.optString("nick"));
        setUserIcon(context, info == null ? null : info.optString("icon"));
    }

    public static void setLoginExtra(Context context, String extra) {
        put(context, LOGIN_EXTRA, extra);
    }
}
