package com.qq.reader.common.login.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginDefine;

import org.json.JSONObject;

/**
 * The logged-in user as a login type sees it. Each type reads its account id its own way
 * (getLoginValue); the key, type, nick and icon come from LoginDefine, and the account figures the
 * screens learn from the server (balance, tickets, vip state, levels) are kept here per account.
 */
public abstract class LoginUser {

    private static final String PREFS = "login_user";

    public abstract String getLoginValue(Context cxt);

    private static Context app() {
        return ReaderApplication.getApplicationImp();
    }

    private SharedPreferences prefs(Context context) {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key(Context context, String name) {
        return getLoginValue(context) + "_" + name;
    }

    private int getInt(Context context, String name) {
        return prefs(context).getInt(key(context, name), 0);
    }

    private void putInt(Context context, String name, int value) {
        prefs(context).edit().putInt(key(context, name), value).apply();
    }

    private String getString(Context context, String name) {
        return prefs(context).getString(key(context, name), "");
    }

    private void putString(Context context, String name, String value) {
        prefs(context).edit().putString(key(context, name), value).apply();
    }

    // account
    public String getUserId() {
        return getLoginValue(app());
    }

    public String getUserId(Context context) {
        return getLoginValue(context);
    }

    public int getLoginType() {
        return LoginDefine.getLoginType(app());
    }

    /**
     * The login type whose account the open id belongs to; -1 when logged out.
     */
    public int getOpenIdState() {
        return getLoginType();
    }

    public String getSessionKey(Context context) {
        return LoginDefine.getYwKey(context);
    }

    public String getOpenId() {
        return getOpenId(app());
    }

    /**
     * The QQ open id for a QQ login, else the open id stored with the login.
     */
    public String getOpenId(Context context) {
        return getLoginType() == 1 ? LoginDefine.getQQOpenId(context) : LoginDefine.getOpenId(context);
    }

    public String getAccessToken() {
        return getAccessToken(app());
    }

    public String getAccessToken(Context context) {
        return getLoginType() == 1 ? LoginDefine.getQQAccessToken(context) : getSessionKey(context);
    }

    public int getAppVersionCode(Context context) {
        return com.qq.reader.common.utils.DisplayUtils.getVersionCode(context);
    }

    /**
     * The login state a game page set (setLoginState); until one is set, 1 logged in, 0 not.
     */
    public int getLoginStatus(Context context) {
        return prefs(context).getInt(key(context, "login_state"), LoginManager.isLoggedIn() ? 1 : 0);
    }

    public void setLoginState(Context context, int state) {
        putInt(context, "login_state", state);
    }

    /** the login mode a game page chose */
    public void setLoginMode(Context context, int mode) {
        putInt(context, "login_mode", mode);
    }

    /**
     * Logs out a user whose login no helper holds any more.
     */
    public void checkLoginState() {
        if (getLoginType() != -1 && !LoginManager.isLoggedIn()) {
            LoginManager.logout(-1);
        }
    }

    // profile
    public String getNickName() {
        return LoginDefine.getUserNick(app());
    }

    public String getAvatarUrl() {
        return LoginDefine.getUserIcon(app());
    }

    // account figures
    public int getGrowLevel() {
        return getInt(app(), "grow_level");
    }

    public void setGrowLevel(int level) {
        putInt(app(), "grow_level", level);
    }

    public int getVipLevel() {
        return getVipLevel(app());
    }

    public int getVipLevel(Context context) {
        return getInt(context, "vip_level");
    }

    /**
     * 0: no member, 1: a member, 2: a yearly member (the profile's vipType).
     */
    public int getVipType(Context context) {
        return getInt(context, "vip_type");
    }

    /**
     * The reader's whole reading time on the server, in milliseconds (0 before the profile came).
     */
    public long getTotalReadTime(Context context) {
        return prefs(context).getLong(key(context, "total_read_time"), 0);
    }

    /**
     * Keeps the figures of the logged-in reader's profile (user/profile): the reading time (ms),
     * the month state, the grow level, the charge gift's text, the club type and the card
     * face's state.
     */
    public static void parseLoginJson(JSONObject json) {
        LoginUser user = LoginManager.getLoginUser();
        Context context = app();
        user.prefs(context).edit().putLong(user.key(context, "total_read_time"), json.optLong("readTime")).apply();
        user.setMonthStatus(context, json.optInt("monthStatus"));
        user.setGrowLevel(json.optInt("normalUserLevel"));
        user.putString(context, "gift_text", json.optString("giftText"));
        user.putInt(context, "club_type", json.optInt("clubType"));
        user.putInt(context, "card_state", json.optInt("cardState"));
    }

    /**
     * The reader's membership club as the profile told it: 1 and 2 may put on the VIP card faces,
     * 0 none.
     */
    public int getClubType(Context context) {
        return getInt(context, "club_type");
    }

    /** the state of the reader's own VIP card face (0: the reader has none) */
    public int getCardState(Context context) {
        return getInt(context, "card_state");
    }

    public boolean checkVipCard(Context context) {
        return getCardState(context) > 0;
    }

    /**
     * What a charge gives on top now ("" when nothing), as the profile told it.
     */
    public String getGiftText() {
        return getString(app(), "gift_text");
    }

    public int getMonthStatus(Context context) {
        return getInt(context, "month_status");
    }

    public void setMonthStatus(Context context, int status) {
        putInt(context, "month_status", status);
    }

    /**
     * The day the monthly membership ends, "yyyy-MM-dd"; "" when the reader has none.
     */
    public String getVipEndTime(Context context) {
        return getString(context, "vip_end_time");
    }

    public void setVipEndTime(Context context, String endTime) {
        putString(context, "vip_end_time", endTime);
    }

    /**
     * Whether the reader's VIP state was confirmed by the server (the profile).
     */
    public boolean isVerified(Context context) {
        return getInt(context, "verified") == 1;
    }

    /**
     * 1: a member who paid each month automatically, 2: a member (see getVipLevel), 0: none.
     */
    public int getUserType(Context context) {
        return getInt(context, "user_type");
    }

    /**
     * Keeps the account figures of a profile or account (getAcctInfo) answer for user.
     */
    public static void updateFromJson(LoginUser user, JSONObject json) {
        if (user == null || json == null) {
            return;
        }
        Context context = app();
        user.putInt(context, "verified", 1);
        user.putInt(context, "user_type", json.optInt("userType"));
        user.putInt(context, "vip_level", json.optInt("vipLevel"));
        user.putInt(context, "vip_type", json.optInt("vipType"));
        user.setMonthStatus(context, json.optInt("monthStatus"));
        user.setVipEndTime(context, json.optString("vipEndTime"));
        if (json.has("ticket")) {
            user.setTicketCount(context, json.optInt("ticket"));
        }
        if (json.has("monthTicket")) {
            user.setMonthTicketCount(context, json.optInt("monthTicket"));
        }
        if (json.has("recommendTicket")) {
            user.setRecommendTicketCount(context, json.optInt("recommendTicket"));
        }
    }

    public int getBalance(Context context) {
        return getInt(context, "balance");
    }

    public void setBalance(Context context, int balance) {
        putInt(context, "balance", balance);
    }

    public int getBookTicketCount(Context context) {
        return getInt(context, "book_ticket");
    }

    public void setBookTicketCount(Context context, int count) {
        putInt(context, "book_ticket", count);
    }

    public int getMonthTicketCount(Context context) {
        return getInt(context, "month_ticket");
    }

    public void setMonthTicketCount(Context context, int count) {
        putInt(context, "month_ticket", count);
    }

    public int getRecommendTicketCount(Context context) {
        return getInt(context, "recommend_ticket");
    }

    public void setRecommendTicketCount(Context context, int count) {
        putInt(context, "recommend_ticket", count);
    }

    public int getTicketCount(Context context) {
        return getInt(context, "ticket");
    }

    public void setTicketCount(Context context, int count) {
        putInt(context, "ticket", count);
    }

    public int getVoucherCount(Context context) {
        return getInt(context, "voucher");
    }

    public void setVoucherCount(Context context, int count) {
        putInt(context, "voucher", count);
    }

    /**
     * The app's login as the comic module's user session.
     */
    public com.torratro.support.UserSession getLoginHelper() {
        return new com.qq.reader.module.comic.inject.ComicLoginBridge();
    }
}
