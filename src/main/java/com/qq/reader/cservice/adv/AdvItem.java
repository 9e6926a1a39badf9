package com.qq.reader.cservice.adv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qq.reader.activity.WebBrowserForContents;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One ad of an ad position, as the server's ad config gives it: id, type, valueType (how it is
 * shown: 0 once ever, 1 kept with a status, 2 once a session, 5 not clickable), title, links, a
 * time window in ms and extInfo, a JSON object of further settings. The static helpers keep the
 * ads' show and close marks in the "adv" preferences.
 */
public class AdvItem {

    static final String PREFS_NAME = "adv";

    private final long id;
    private final String type;
    private int valueType = 5;
    private String category;
    private String title;
    private String description;
    private String count;
    private String actionUrl;
    private String readOnline;
    private String imageUrl;
    private long expireDate;
    private long startDate;
    private String version;
    private String extInfo;
    private int status = 1;
    private long adId;
    private int redPointState = 1;

    public AdvItem(long id, String type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    /**
     * The id of the outside SDK's ad that this ad stands for.
     */
    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getType() {
        return type;
    }

    /**
     * The valueType: how often the ad shows and whether it is clickable.
     */
    public int getDisplayType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setReadOnline(String readOnline) {
        this.readOnline = readOnline;
    }

    /**
     * The ad's picture, or for a video or web splash the file to fetch.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 1 while the ad's red point shows, 0 once the user has seen the ad.
     */
    public void setRedPointState(int redPointState) {
        this.redPointState = redPointState;
    }

    int getRedPointState() {
        return redPointState;
    }

    /**
     * One value of extInfo as text, "" when extInfo or the key is missing.
     */
    public String getExtInfo(String key) {
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        }
        try {
            return new JSONObject(extInfo).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** the ad's own stat text (extInfo's "statExtra"), "" when it has none */
    public String getStatExtra() {
        return getExtInfo("statExtra");
    }

    private int getExtInt(String key, int def) {
        try {
            return Integer.parseInt(getExtInfo(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getPriority() {
        return getExtInt("priority", 0);
    }

    public int getMode() {
        return getExtInt("mode", 0);
    }

    /**
     * How a chapter-end ad shows: 1 promotes a book list, otherwise a plain ad.
     */
    public int getShowType() {
        return getExtInt("showType", 0);
    }

    /**
     * The text of a text ad.
     */
    public String getContent() {
        return description;
    }

    public boolean isShowOnce() {
        return "1".equals(getExtInfo("showOnce"));
    }

    public boolean isNeedLogin() {
        return "1".equals(getExtInfo("needLogin"));
    }

    /**
     * Seconds a splash ad stays, 3 unless extInfo says "duration".
     */
    public int getDuration() {
        return getExtInt("duration", 3);
    }

    /**
     * True while now lies in the ad's time window; a start or end of 0 leaves that side open.
     */
    public boolean isValid(Context context) {
        long now = System.currentTimeMillis();
        return (startDate == 0 || now >= startDate) && (expireDate == 0 || now < expireDate);
    }

    /**
     * Opens the ad's link in the in-app browser.
     */
    public ClickAction getClickAction() {
        return new ClickAction();
    }

    public class ClickAction {
        public void doAction(Activity activity) {
            if (activity == null || TextUtils.isEmpty(actionUrl)) {
                return;
            }
            Intent intent = new Intent(activity, WebBrowserForContents.class);
            intent.putExtra("com.qq.reader.WebContent", actionUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Marks this ad as shown, under its id.
     */
    public void markShown(Context context) {
        markShown(context, String.valueOf(id));
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void markShown(Context context, String key) {
        prefs(context).edit().putLong("shown." + key, System.currentTimeMillis()).apply();
    }

    public static boolean isAdvShown(Context context, String key) {
        return prefs(context).contains("shown." + key);
    }

    public static long readLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static int getAdvValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setAdvValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Records today as the day the user closed what key names.
     */
    public static void saveCloseDate(Context context, String key) {
        prefs(context).edit().putString(key, today()).apply();
    }

    public static boolean isClosedToday(Context context, String key) {
        return today().equals(prefs(context).getString(key, null));
    }
}
