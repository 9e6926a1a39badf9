/*
 * Stores settings between runs in one private SharedPreferences file through typed get and put
 * helpers, each of which fetches the file from the application context and, on writes, commits
 * with apply, so a value is readable at once in this process while the disk write happens later.
 * Every nested holder builds a dotted key from a subject prefix, often joined with a user, page,
 * book or index, and calls those helpers. Holders that take a Context use it; the rest go through
 * app(), the instance returned by ReaderApplication.getApplicationImp, and so need that instance
 * to exist first. A few public static fields keep state for the current run only, beside or
 * instead of stored values, and the URL fields are joined to AppConfig3.SERVER_ROOT when their
 * class is first initialized.
 */
package com.qq.reader.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.qq.reader.ReaderApplication;

import java.util.UUID;

/**
 * The app's settings kept between runs, in nested holders by subject. Each value lies in the
 * "app_config" preferences under the holder's name and its own. The paths and flags of
 * com.qq.reader.common.config.AppConfig are reached through this class too.
 */
public class AppConfig extends com.qq.reader.common.config.AppConfig {

    /**
     * Opened by prefs with MODE_PRIVATE, so only this app can read the file.
     */
    public static final String PREFS_NAME = "app_config";

    /**
     * Whole-display metrics from Resources.getSystem(), taken once when AppConfig is initialized;
     * after a rotation these keep the loaded values unless something assigns them again.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * Runs during class initialization; the helper below depends only on system resources, so it
     * does not rely on other fields being set yet.
     */
    public static int statusBarHeight = statusBarHeight();
    /** the settings' red tip: a reading tip not yet seen, a new user agreement to agree to */
    public static boolean hasReadTip = false;
    public static boolean protocolAgreed = false;

    /**
     * Looks up the platform's own status_bar_height dimen by name; getIdentifier returns 0 when no
     * such resource exists, and the height is then 0.
     */
    private static int statusBarHeight() {
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
    }

    /**
     * Goes through the application context so the preferences never hold on to an Activity; the
     * platform caches the instance per file name, so repeated calls reopen nothing.
     */
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context for every holder method that takes no Context argument.
     */
    static Context app() {
        return ReaderApplication.getApplicationImp();
    }

    static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy before returning and writes the file in the background,
        // so a read right after sees the new value even while the disk write is pending.
        prefs(context).edit().putString(key, value).apply();
    }

    static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * An id made once on this device and kept from then on.
     */
    static String getOrCreateId(Context context, String key) {
        // null means the key was never written, so an id is made only on the first call for that
        // key.
        String id = getString(context, key, null);
        if (id == null) {
            // A random UUID has 36 characters including four dashes; removing them leaves 32
            // hexadecimal characters.
            id = UUID.randomUUID().toString().replace("-", "");
            putString(context, key, id);
        }
        return id;
    }

    /**
     * Reader look: night mode, fonts, text size, screen modes.
     */
    public static class ThemeConfig {
        /**
         * Kept in memory for this run; saveNightMode updates it together with the stored value,
         * and isShowMask reads this field rather than the preference.
         */
        public static boolean nightMode = false;

        /**
         * Whether pop-ups dim their pictures: in night mode.
         */
        public static boolean isShowMask(Context context) {
            return nightMode;
        }
        public static boolean showShadow = true;
        /** the guide's shadow over a screen while its menu shows is left out */
        public static boolean hideGuideShadow = false;
        /**
         * Fallback of getCurrentFontId and the value removePluginConfig restores; a reader who
         * never picked a font follows any change to this field.
         */
        public static String defaultFontId = "0";

        public static void saveNightMode(Context context, boolean night) {
            // The field is set first, so isShowMask answers with the new mode as soon as this
            // runs.
            nightMode = night;
            putBoolean(context, "theme.nightMode", night);
        }

        public static int getThemeMode(Context context) {
            return getInt(context, "theme.themeMode", 0);
        }

        public static int getDisplayMode(Context context) {
            return getInt(context, "theme.displayMode", 0);
        }

        public static String getConfigValue(Context context) {
            return getString(context, "theme.configValue", "");
        }

        public static int enableNightMode(Context context) {
            // Returns the stored deco style, 0 until setDecoStyle writes one;
            // ReadConfig.getReadBgMode and setReadBgMode read and write this same key.
            return getInt(context, "theme.decoStyle", 0);
        }

        public static void setDecoStyle(Context context, int style) {
            putInt(context, "theme.decoStyle", style);
        }

        public static float getReaderTextSize(Context context) {
            // Same value as getFontSize, 48 until a size is stored.
            return getFontSize(context);
        }

        /**
         * Whether the volume keys turn pages; on until switched off.
         */
        public static boolean isVolumeKeyEnabled(Context context) {
            return getBoolean(context, "theme.volumeKeyTurn", true);
        }

        public static float getChapterTitleTextSize(Context context) {
            // Chapter titles are 1.4 times the body size: the default 48 gives 67.2.
            return getFontSize(context) * 1.4f;
        }

        public static float getFontSize(Context context) {
            // Read as a float; this key must only ever hold floats, since getFloat throws
            // ClassCastException when another type was stored under it.
            return prefs(context).getFloat("theme.fontSize", 48f);
        }

        public static void setFontSize(Context context, float size) {
            // The size is stored as given; the 24 to 96 range of getMinFontSize and getMaxFontSize
            // is not applied here.
            prefs(context).edit().putFloat("theme.fontSize", size).apply();
        }

        public static float getMaxFontSize(Context context) {
            // Fixed bounds; the context is not used.
            return 96f;
        }

        public static float getMinFontSize(Context context) {
            return 24f;
        }

        public static int getLineSpacing(Context context) {
            return getInt(context, "theme.lineSpacing", 0);
        }

        public static void setLineSpacing(Context context, int spacing) {
            putInt(context, "theme.lineSpacing", spacing);
        }

        public static String getCurrentFontId(Context context) {
            return getString(context, "theme.fontId", defaultFontId);
        }

        public static void setCurrentFontId(Context context, String id) {
            putString(context, "theme.fontId", id);
        }

        public static String getFontName(Context context) {
            return getString(context, "theme.fontName", "");
        }

        public static void setCurrentFontName(Context context, String name) {
            putString(context, "theme.fontName", name);
        }

        public static int getReadingScreenMode(Context context) {
            return getInt(context, "theme.readingScreenMode", 0);
        }

        public static int getScreenOrientation(Context context) {
            // 1 until set, unlike getReadingScreenMode and getDisplayMode, which start at 0.
            return getInt(context, "theme.screenOrientation", 1);
        }

        public static boolean isNotchEnabled(Context context) {
            return getBoolean(context, "theme.notch", false);
        }

        public static boolean isTtsSettingTipShown(Context context) {
            return getBoolean(context, "theme.ttsTipShown", false);
        }

        public static void setTtsUsed(Context context, boolean used) {
            putBoolean(context, "theme.ttsUsed", used);
        }

        public static void markAdvOpenedTipShown() {
            // Takes no Context and writes through app().
            putBoolean(app(), "theme.advOpenedTipShown", true);
        }

        /**
         * An in-memory value separate from the stored theme.themeMode that getThemeMode reads;
         * nothing in this class copies one into the other.
         */
        public static int themeMode = 0;

        public static void setThemeName(Context context, String name) {
            putString(context, "theme.name", name);
        }

        public static void setThemePath(Context context, String path) {
            putString(context, "theme.path", path);
        }

        public static float getTextScale(Context context) {
            // 1 until a scale is stored, so text is unscaled by default.
            return prefs(context).getFloat("theme.textScale", 1f);
        }

        public static int getRemarkStyle(Context context) {
            return getInt(context, "theme.remarkStyle", 0);
        }

        public static boolean isImmersiveEnabled(Context context) {
            return getBoolean(context, "theme.immersive", true);
        }

        public static int getReadPageMode(Context context) {
            return getInt(context, "theme.readPageMode", 0);
        }

        public static int getScreenOffMinutes(Context context) {
            // 5 until set; separate from the screenOffTimeout field further down, which counts
            // milliseconds.
            return getInt(context, "theme.screenOffMinutes", 5);
        }

        public static void setRefreshFlag(Context context, int flag) {
            putInt(context, "theme.refreshFlag", flag);
        }

        public static int getUserGender(Context context) {
            // Reads the same prefs.sex key as AppConfigPrefs.getSex and getUserSex.
            return AppConfigPrefs.getSex(context);
        }
    }

    /**
     * Device and account ids the requests carry.
     */
    public static class AppConfigGuidProvider {

        public static String getGuid(Context context) {
            // Each of these three ids sits under its own key and is made independently on its
            // first request, then kept.
            return getOrCreateId(context, "guid");
        }

        public static String getQimei(Context context) {
            return getOrCreateId(context, "qimei");
        }

        public static String getTimi(Context context) {
            return getOrCreateId(context, "timi");
        }

        public static String getSafeKey(Context context) {
            // Empty until something stores it; unlike the ids above it is never generated here.
            return getString(context, "safekey", "");
        }

        /** the signed-in reader's account id (the login's yw guid), "0" for a guest */
        public static String getUin(Context context) {
            String guid = com.qq.reader.common.login.define.LoginDefine.getYwGuid(context);
            // An empty login id counts as a guest and becomes "0", which UserConfig.getLoginUin
            // parses to 0.
            return guid.length() > 0 ? guid : "0";
        }

        public static String getCKey(String key) {
            // Returns its argument unchanged.
            return key;
        }

        public static long getSid() {
            // The start stamp held by Session.
            return Session.getSid();
        }

        public static String getUa() {
            return com.qq.reader.appconfig.AppConfig3.getUserAgent(app());
        }

        public static int getLastVersionCode(Context context) {
            // 0 until updateVersionCode has run once.
            return getInt(context, "versionCode", 0);
        }

        /**
         * Stores the version now running as the last one seen.
         */
        public static void updateVersionCode(Context context) {
            try {
                // If the package lookup throws, the error is printed and the last stored version
                // stays as it was.
                putInt(context, "versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void resetUpgradeFlags(Context context) {
            // Clears the prefs.upgraded flag through AppConfigPrefs.setUpgradeFlag.
            AppConfigPrefs.setUpgradeFlag(context, false);
        }

        public static String getRankConfig(Context context) {
            return getString(context, "rankConfig", "");
        }

        public static void setRankConfig(Context context, String config) {
            putString(context, "rankConfig", config);
        }

        /**
         * The minute (counted from 1970) of the last backup of the shelf database; 0 before the
         * first.
         */
        public static int getLastBackupMinute(Context context) {
            return getInt(context, "backup.lastMinute", 0);
        }

        public static void saveBackupTime(Context context) {
            // Whole minutes since the epoch: milliseconds divided by 60000, truncated. An int
            // holds up to about 2.1 billion minutes, some four thousand years, so the cast keeps
            // the value.
            putInt(context, "backup.lastMinute", (int) (System.currentTimeMillis() / 60000));
        }

        /**
         * The restores from the backup tried since the database last opened.
         */
        public static int getRestoreCount(Context context) {
            return getInt(context, "backup.restoreCount", 0);
        }

        public static void incrementRetryCount(Context context) {
            // Read then written back one higher, so a count of 2 becomes 3.
            putInt(context, "backup.restoreCount", getRestoreCount(context) + 1);
        }

        public static void resetBackupState(Context context) {
            // Sets the restore count back to 0.
            putInt(context, "backup.restoreCount", 0);
        }
    }

    /**
     * The user's choices and the app's small records.
     */
    /** the home pop-ups: with a flag, ads already shown (and those of display type 2) are skipped */
    public static boolean monthPreferFlag = false;
    public static boolean channelPreferFlag = false;
    /** an ad of display type 2 showed in this run */
    public static boolean advShownInSession = false;

    public static class AppConfigPrefs {
        /**
         * In-memory mirror that saveLoginInProgress sets together with the stored flag.
         */
        public static boolean loginInProgress = false;

        /**
         * Forgets what the reader set with a plugin: a font in use goes back to the default font.
         */
        public static void removePluginConfig(Context context, String pluginId) {
            // Only a plugin whose id equals the font in use is undone; a null id or any other id
            // changes nothing. For example, with font "7" in use, removing plugin "7" sets the
            // font back to defaultFontId.
            if (pluginId != null && pluginId.equals(ThemeConfig.getCurrentFontId(context))) {
                ThemeConfig.setCurrentFontId(context, ThemeConfig.defaultFontId);
                // The stored font name is deleted so getFontName falls back to its default.
                prefs(context).edit().remove("theme.fontName").apply();
            }
        }

        /**
         * A small settings file's text (UTF-8); null when it can't be read.
         */
        public static String readFile(java.io.File file) {
            try {
                // A missing or unreadable file raises an IOException, caught below as null.
                java.io.FileInputStream in = new java.io.FileInputStream(file);
                try {
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // Reads 4096 bytes at a time into memory until read returns -1 at end of file;
                    // the whole file is held at once, so this suits small files.
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    return bytes.toString("UTF-8");
                } finally {
                    // Closes the stream whether the read succeeded or threw.
                    in.close();
                }
            } catch (java.io.IOException e) {
                return null;
            }
        }

        public static boolean writeFile(String path, String text) {
            try {
                java.io.File file = new java.io.File(path);
                // Parent folders are made first; if that fails, opening the stream below throws
                // and the method returns false.
                file.getParentFile().mkdirs();
                // An existing file is replaced from its start, not appended to.
                java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                try {
                    out.write(text.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // true only once the text has been written and the stream closed without an
                // IOException.
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }

        /**
         * The page of the channel the app was installed from, shown once as a home pop-up; null when
         * there is none.
         */
        public static String getChannelUrl() {
            // null rather than an empty default, so callers can tell a page never stored.
            return getString(app(), "prefs.channelUrl", null);
        }

        public static String getChannelName() {
            return getString(app(), "prefs.channelName", null);
        }

        public static void setChannelPage(String url, String name) {
            // The address and the name are two separate apply calls under two keys.
            putString(app(), "prefs.channelUrl", url);
            putString(app(), "prefs.channelName", name);
        }

        public static void saveLoginInProgress(Context context, boolean inProgress) {
            loginInProgress = inProgress;
            putBoolean(context, "prefs.loginInProgress", inProgress);
        }

        public static int getSex(Context context) {
            return getInt(context, "prefs.sex", 0);
        }

        public static void setSex(Context context, int sex) {
            putInt(context, "prefs.sex", sex);
        }

        public static int getUserSex(Context context) {
            return getSex(context);
        }

        public static int getGenderType(Context context) {
            // -1 until set, so an unset type stays distinct from the 0 that getSex returns by
            // default.
            return getInt(context, "prefs.geneType", -1);
        }

        public static void setGeneType(Context context, int type) {
            putInt(context, "prefs.geneType", type);
        }

        public static String getCacheKey(Context context) {
            // One cache key per account, for example "gene_0" for a guest.
            return "gene_" + AppConfigGuidProvider.getUin(context);
        }

        public static String getUin(Context context) {
            return AppConfigGuidProvider.getUin(context);
        }

        public static String getLoginKey(Context context) {
            return getString(context, "prefs.loginKey", "");
        }

        public static String getComicConfig(Context context) {
            return getString(context, "prefs.comicConfig", "");
        }

        public static long getDefaultTime(Context context) {
            return getLong(context, "prefs.shownTime", 0L);
        }

        public static void saveShownTime(Context context, long time) {
            putLong(context, "prefs.shownTime", time);
        }

        public static void saveFetchTime(Context context, long time) {
            putLong(context, "prefs.fetchTime", time);
        }

        /**
         * Where the next batch of hot words of a kind of search starts.
         */
        public static int getHotWordStart(com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection collection) {
            // Each search type keeps its own offset under a key ending in
            // collection.getSearchType(), 0 until stored.
            return getInt(app(), "prefs.hotWordStart." + collection.getSearchType(), 0);
        }

        public static int getPreLaunch(Context context) {
            // The one stored preference that getPreValue, getPreferType, getFallbackPreferType,
            // getUserPreference, getReadingPreference and RankConfig.getRankPreference all return,
            // so they always agree; 0 until set.
            return getInt(context, "prefs.preference", 0);
        }

        public static int getPreValue(Context context) {
            return getPreLaunch(context);
        }

        public static int getPreferType(Context context) {
            return getPreLaunch(context);
        }

        public static int getFallbackPreferType(Context context) {
            return getPreLaunch(context);
        }

        public static int getUserPreference(Context context) {
            return getPreLaunch(context);
        }

        public static int getReadingPreference(Context context) {
            return getPreLaunch(context);
        }

        /**
         * The preference a reader who chose none is served (1: boys).
         */
        public static int getDefaultPreference(Context context) {
            return getInt(context, "prefs.defaultPreference", 1);
        }

        public static int getInterest(Context context) {
            return getInt(context, "prefs.interest", 0);
        }

        public static String getLocalOnlyBookIds(Context context) {
            return getString(context, "prefs.localOnlyBookIds", "");
        }

        /**
         * Adds one book id to the comma-separated list of books kept only on this device.
         */
        public static void updateLocalOnlyBookIds(Context context, String bookId) {
            String ids = getLocalOnlyBookIds(context);
            // Appends without checking for duplicates: with "7" stored, adding "9" gives "7,9",
            // and adding "7" again gives "7,7"; an empty list takes the id alone with no comma.
            putString(context, "prefs.localOnlyBookIds", ids.length() == 0 ? bookId : ids + "," + bookId);
        }

        public static boolean isNeedMedalInfo(Context context) {
            // true until setNeedMedalInfo stores false.
            return getBoolean(context, "prefs.needMedalInfo", true);
        }

        public static void setNeedMedalInfo(Context context, boolean need) {
            putBoolean(context, "prefs.needMedalInfo", need);
        }

        public static void setOfflineUpdated(Context context, boolean updated) {
            putBoolean(context, "prefs.offlineUpdated", updated);
        }

        public static boolean shouldShowRedDot(Context context) {
            return getBoolean(context, "prefs.redDot", false);
        }

        public static int isSamsung(Context context) {
            return isSamsung ? 1 : 0;
        }

        public static String getTopicHistory() {
            return getString(app(), "prefs.topicHistory", "");
        }

        public static void setTopicHistory(String history) {
            putString(app(), "prefs.topicHistory", history);
        }

        public static String getVoteConfig() {
            return getString(app(), "prefs.voteConfig", "");
        }

        public static boolean isBindPhoneSkipped() {
            return getBoolean(app(), "prefs.bindPhoneSkipped", false);
        }

        public static void setBindMobileStatus(int status) {
            putInt(app(), "prefs.bindMobileStatus", status);
        }

        public static void setBookshelfSkinConfig(String config) {
            putString(app(), "prefs.bookshelfSkin", config);
        }

        public static void clearBookshelfSkinConfig() {
            // Removes the key rather than writing an empty value.
            prefs(app()).edit().remove("prefs.bookshelfSkin").apply();
        }

        public static boolean isNavigationHidden(Context context) {
            return getBoolean(context, "prefs.navigationHidden", false);
        }

        public static void setUpgradeFlag(Context context, boolean upgraded) {
            // The flag that resetUpgradeFlags clears.
            putBoolean(context, "prefs.upgraded", upgraded);
        }

        public static String getPreloadBookIds(Context context) {
            return getString(context, "prefs.preloadBookIds", "");
        }

        public static void setPreloadBookIds(Context context, String ids) {
            putString(context, "prefs.preloadBookIds", ids);
        }

        public static void markGiftPackageViewed(Context context, boolean viewed) {
            putBoolean(context, "prefs.giftPackageViewed", viewed);
        }
    }

    public static class AppConfigUpdateStore {

        public static long getLastCheckTime(Context context) {
            return getLong(context, "update.lastCheckTime", 0L);
        }

        public static void setLastCheckTime(Context context, long time) {
            putLong(context, "update.lastCheckTime", time);
        }

        public static long getLocalVersion(Context context) {
            // -1 until setLocalVersion runs, so no stored version is told apart from version 0.
            return getLong(context, "update.localVersion", -1L);
        }

        public static void setLocalVersion(Context context, long version) {
            putLong(context, "update.localVersion", version);
        }
    }

    public static class AppConfigUrl {
        /**
         * Joined to SERVER_ROOT when this holder is first used, as Java initializes each nested
         * class on its own; a later change to SERVER_ROOT does not reach these fields.
         */
        public static String gradeInfoUrl = AppConfig3.SERVER_ROOT + "user/gradeinfo";
        public static String levelGiftUrl = AppConfig3.SERVER_ROOT + "h5/levelgift";
    }

    public static class ReaderUrls {
        public static String monthTicketUrl = AppConfig3.SERVER_ROOT + "h5/monthticket";
        public static String recommendTicketUrl = AppConfig3.SERVER_ROOT + "h5/recommendticket";
    }

    public static class SocialUrls {
        /**
         * Ends in "?" so the query parameters can be appended straight after.
         */
        public static String followUrl = AppConfig3.SERVER_ROOT + "social/follow?";
        public static String unfollowUrl = AppConfig3.SERVER_ROOT + "social/unfollow?";
    }

    /**
     * Makes the parent ServerUrl's static members reachable as AppConfig.ServerUrl.
     */
    public static class ServerUrl extends com.qq.reader.appconfig.ServerUrl {
    }

    /**
     * Unlike the URL holders above, set when AppConfig itself is initialized.
     */
    public static String WHOLE_BOOK_DOWNLOAD_URL = AppConfig3.SERVER_ROOT + "book/wholedownload?";
    public static String uploadIconUrl = AppConfig3.SERVER_ROOT + "user/uploadicon";

    public static class Prefs {

        public static String getRedTabs() {
            return getString(app(), "growlevel.redTabs", "");
        }

        public static void setRedTabs(String tabs) {
            putString(app(), "growlevel.redTabs", tabs);
        }

        public static void setRedTime(long time) {
            putLong(app(), "growlevel.redTime", time);
        }

        public static String getGiftMonth() {
            return getString(app(), "growlevel.giftMonth", "");
        }

        public static void setGiftMonth(String month) {
            putString(app(), "growlevel.giftMonth", month);
        }

        public static long getUserId() {
            // The account id as a number, 0 for a guest; see UserConfig.getLoginUin.
            return UserConfig.getLoginUin();
        }

        public static String getPersonalizePushDate(Context context) {
            return getString(context, "push.personalizeDate", "");
        }

        public static void setPersonalizePushDate(Context context, String date) {
            putString(context, "push.personalizeDate", date);
        }
    }

    public static class PushConfig {

        public static boolean needClearOldPush() {
            // true until setNeedClearOldPush stores false.
            return getBoolean(app(), "push.needClearOld", true);
        }

        public static void setNeedClearOldPush(boolean need) {
            putBoolean(app(), "push.needClearOld", need);
        }

        public static String getPushAlias(Context context) {
            // The push alias is the account id, so every guest shares the alias "0".
            return AppConfigGuidProvider.getUin(context);
        }
    }

    public static class RankConfig {

        public static String getRankActionId() {
            return getString(app(), "rank.actionId", "");
        }

        public static void setRankActionId(String id) {
            putString(app(), "rank.actionId", id);
        }

        public static int getRankIndex(Context context) {
            return getInt(context, "rank.index", 0);
        }

        public static void setRankIndex(Context context, int index) {
            putInt(context, "rank.index", index);
        }

        public static int getRankPreference(Context context) {
            return AppConfigPrefs.getPreLaunch(context);
        }
    }

    public static class ReadConfig {

        /** the reading background's mode (8: a background put on), as ThemeConfig's deco style */
        public static int getReadBgMode(Context context) {
            return ThemeConfig.enableNightMode(context);
        }

        public static void setReadBgMode(Context context, int mode) {
            ThemeConfig.setDecoStyle(context, mode);
        }
    }

    public static class ReadSettings {

        public static int getViewMode(Context context) {
            return getInt(context, "read.viewMode", 0);
        }
    }

    /**
     * Per-book settings.
     */
    public static class BookConfig {

        /**
         * Whether the book's reading pages carry adverts: the ids the server named (comma
         * separated) under book.adBooks.
         */
        public static boolean isAdBook(String bookId) {
            // The list is read again on every call; nothing is cached.
            String ids = getString(ReaderApplication.getApplicationImp(), "book.adBooks", "");
            for (String id : ids.split(",")) {
                // Ids are trimmed before comparing, so a stored "12, 34" matches book "34"; a null
                // bookId matches nothing.
                if (id.trim().equals(bookId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ReaderSetting {
        /**
         * An opaque colour in ARGB form, alpha 0xff.
         */
        public static int themeColor = 0xff4d4d4d;

        public static int getCharSpacing(Context context) {
            return getInt(context, "read.charSpacing", 0);
        }

        /**
         * A numbered reader switch; 1 (on) until set. Switch 1 shows the chapter's hot comment.
         */
        public static int getIntValue(int key) {
            // Each switch has its own key, for example switch 1 under read.switch.1.
            return getInt(ReaderApplication.getApplicationImp(), "read.switch." + key, 1);
        }
    }

    public static class Setting {

        public static boolean hasShownInteractivePrivacyTip(Context context) {
            return getBoolean(context, "setting.privacyTipShown", false);
        }

        public static void setInteractivePrivacyTipShown(Context context, boolean shown) {
            putBoolean(context, "setting.privacyTipShown", shown);
        }
    }

    public static class SplashPrefs {

        public static boolean getSplashFetchFlag(Context context) {
            // false until setSplashFetchFlag runs; this holder only ever sets it to true.
            return getBoolean(context, "splash.fetched", false);
        }

        public static void setSplashFetchFlag(Context context) {
            putBoolean(context, "splash.fetched", true);
        }
    }

    /**
     * Exposes AppConfigGuidProvider's static ids under this name, adding nothing.
     */
    public static class DeviceConfig extends AppConfigGuidProvider {
    }

    public static class UserConfig {

        public static long getLoginUin() {
            try {
                // A guest's "0" parses to 0; an id that is not a decimal long also gives 0,
                // through the caught NumberFormatException, so the two cases look the same.
                return Long.parseLong(AppConfigGuidProvider.getUin(app()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static String getSearchHistoryDbPath(Context context) {
            // Returns the path held by the parent class; the context is not used.
            return searchHistoryDbPath;
        }

        public static boolean isLoadingEnabled(Context context) {
            // true until set.
            return getBoolean(context, "user.loadingEnabled", true);
        }

        public static boolean isFullscreen(Context context) {
            return getBoolean(context, "user.fullscreen", false);
        }

        public static void setFullscreen(Context context, boolean fullscreen) {
            putBoolean(context, "user.fullscreen", fullscreen);
        }

        public static void setCacheEnabled(Context context, boolean enabled) {
            putBoolean(context, "user.cacheEnabled", enabled);
        }

        public static void setLoginedOutFlag(Context context, boolean loggedOut) {
            putBoolean(context, "user.loggedOut", loggedOut);
        }

        /** the reading background the user put on, kept as the benefit tab's card keeps it */
        public static void saveReadPageBg(String userId, com.qq.reader.plugin.dress.DressDownloader item) {
            // Stored under deco.item.<userId> by AvatarDecoConfig.saveDecoItem.
            AvatarDecoConfig.saveDecoItem(userId, item);
        }
    }

    /**
     * The time as the server counts it.
     */
    public static class ServerClock {

        public long getTime() {
            // The device clock; serverClock is the shared instance callers read.
            return System.currentTimeMillis();
        }
    }

    /**
     * Public and not final, so it can be replaced with another ServerClock.
     */
    public static ServerClock serverClock = new ServerClock();

    public static class Session {

        /**
         * The id of this run of the app: the time it started.
         */
        private static final long sSid = System.currentTimeMillis();

        /**
         * sSid is set when Session is first initialized, which by Java rules is the first call to
         * getSid, so it records that moment and stays fixed until the process ends.
         */
        public static long getSid() {
            return sSid;
        }
    }

    /**
     * What the feed pages remember between visits, per user and page.
     */
    public static class RecommendPrefs {

        public static String getGuessLikeCache(String key) {
            // One cache per key under recommend.guessLike, empty until set.
            return getString(app(), "recommend.guessLike." + key, "");
        }

        public static void setGuessLikeCache(String key, String data) {
            putString(app(), "recommend.guessLike." + key, data);
        }

        public static String getGuessLikeData(String userId, String pageId) {
            // Keys join their parts with dots: user "5" and page "home" give
            // recommend.data.5.home.
            return getString(app(), "recommend.data." + userId + "." + pageId, "");
        }

        public static void setGuessLikeData(String userId, String pageId, String data) {
            putString(app(), "recommend.data." + userId + "." + pageId, data);
        }

        public static String getBannerImageUrl(String userId, String pageId) {
            // Written by saveAdPicUrl; the jump address is written by saveAdPicQUrl.
            return getString(app(), "recommend.bannerImage." + userId + "." + pageId, "");
        }

        public static String getBannerJumpUrl(String userId, String pageId) {
            return getString(app(), "recommend.bannerJump." + userId + "." + pageId, "");
        }

        /**
         * A page's cache stays valid for a day after updateCacheTime.
         */
        public static boolean isCacheValid(String userId, String pageId) {
            // The stamp is 0 until updateCacheTime runs, which makes the age huge and the cache
            // invalid.
            long time = getLong(app(), "recommend.cacheTime." + userId + "." + pageId, 0L);
            // Valid while the age is under 86,400,000 ms: a stamp three hours old (10,800,000 ms)
            // passes, one 25 hours old does not; a clock set back gives a negative age, which also
            // passes.
            return System.currentTimeMillis() - time < 24 * 60 * 60 * 1000L;
        }

        public static void updateCacheTime(String userId, String pageId) {
            putLong(app(), "recommend.cacheTime." + userId + "." + pageId, System.currentTimeMillis());
        }

        public static int getForceRefreshFlag(String pageId) {
            // 0 until set, per page.
            return getInt(app(), "recommend.forceRefresh." + pageId, 0);
        }

        public static void setForceRefreshFlag(String pageId, int flag) {
            putInt(app(), "recommend.forceRefresh." + pageId, flag);
        }

        public static int getPageUpdateFlag(String pageId) {
            return getInt(app(), "recommend.pageUpdate." + pageId, 0);
        }

        public static void setPageUpdateFlag(String pageId, int flag) {
            putInt(app(), "recommend.pageUpdate." + pageId, flag);
        }

        public static String getRecommendMsgKey() {
            return getString(app(), "recommend.msgKey", "");
        }

        public static void setRecommendMsgKey(String key) {
            putString(app(), "recommend.msgKey", key);
        }

        public static int getRecommendUpdateFlag() {
            return getInt(app(), "recommend.updateFlag", 0);
        }

        public static void setRecommendUpdateFlag(int flag) {
            putInt(app(), "recommend.updateFlag", flag);
        }

        public static long getLastRequestTime() {
            return getLong(app(), "recommend.lastRequestTime", 0L);
        }

        public static void setLastRequestTime(long time) {
            putLong(app(), "recommend.lastRequestTime", time);
        }

        /**
         * 1 until the feed has been loaded once, then 0.
         */
        public static int getFirstLoad() {
            // Read-and-clear: the first call returns 1 and stores 0, every later call returns 0;
            // each call writes, even when the value is already 0.
            int first = getInt(app(), "recommend.firstLoad", 1);
            putInt(app(), "recommend.firstLoad", 0);
            return first;
        }

        public static int getFirstLoad(String pageId) {
            // The same read-and-clear per page, under a key separate from the page-less one above.
            int first = getInt(app(), "recommend.firstLoad." + pageId, 1);
            putInt(app(), "recommend.firstLoad." + pageId, 0);
            return first;
        }

        public static String getGiftBookId() {
            return getString(app(), "recommend.giftBookId", "");
        }

        public static void saveGuessLikeCard(String key, String data) {
            // Same key as setGuessLikeCache.
            setGuessLikeCache(key, data);
        }

        public static void saveCardData(String userId, String pageId, String data) {
            // Same key as setGuessLikeData, read back by getGuessLikeData.
            setGuessLikeData(userId, pageId, data);
        }

        public static void saveAdPicUrl(String userId, String pageId, String url) {
            putString(app(), "recommend.bannerImage." + userId + "." + pageId, url);
        }

        public static void saveAdPicQUrl(String userId, String pageId, String url) {
            putString(app(), "recommend.bannerJump." + userId + "." + pageId, url);
        }

        public static void setEnterRecommendTime(long time) {
            putLong(app(), "recommend.enterTime", time);
        }
    }

    public static class WorldNewsConfig {

        public static long getLastNewsTime() {
            return getLong(app(), "worldnews.lastNewsTime", 0L);
        }

        public static void setLastNewsTime(long time) {
            putLong(app(), "worldnews.lastNewsTime", time);
        }

        public static void setLastVisitTime(long time) {
            putLong(app(), "worldnews.lastVisitTime", time);
        }

        public static String getBlockedIds() {
            return getString(app(), "worldnews.blockedIds", "");
        }

        public static void setBlockedIds(String ids) {
            putString(app(), "worldnews.blockedIds", ids);
        }
    }

    public static class WorldNewsPrefs {

        public static int getShowCount(String provider) {
            return getInt(app(), "worldnews.showCount." + provider, 0);
        }

        public static void setShowCount(String provider, int count) {
            // Besides the per-provider count, stamps one shared last-show time with now, so
            // hasShown turns true after any provider's count is set, even to 0.
            putInt(app(), "worldnews.showCount." + provider, count);
            putLong(app(), "worldnews.lastShowTime", System.currentTimeMillis());
        }

        public static String getLastShowDate(String provider) {
            return getString(app(), "worldnews.lastShowDate." + provider, "");
        }

        public static void setLastShowDate(String provider, String date) {
            putString(app(), "worldnews.lastShowDate." + provider, date);
        }

        public static long getLastShowTime() {
            return getLong(app(), "worldnews.lastShowTime", 0L);
        }

        public static boolean hasShown() {
            // true once setShowCount has run for any provider.
            return getLastShowTime() > 0;
        }
    }

    public static class AvatarDecoConfig {

        public static String getDecoUrl(String userId) {
            return getString(app(), "deco.url." + userId, "");
        }

        public static void saveDecoUrl(String userId, String url) {
            putString(app(), "deco.url." + userId, url);
        }

        /**
         * The reading background that the user put on (its json), kept per user.
         */
        public static void saveDecoItem(String userId, com.qq.reader.plugin.dress.DressDownloader item) {
            // Stores the item's JSON text; UserConfig.saveReadPageBg leads here too.
            putString(app(), "deco.item." + userId, item.getJson().toString());
        }
    }

    public static class ThanksCardStore {

        public static String getCard(String userId) {
            // Cards and their show times are both kept per user.
            return getString(app(), "thanks.card." + userId, "");
        }

        public static void saveCard(String userId, String card) {
            putString(app(), "thanks.card." + userId, card);
        }

        public static long getLastShowTime(String userId) {
            return getLong(app(), "thanks.showTime." + userId, 0L);
        }

        public static void saveShowTime(String userId, long time) {
            putLong(app(), "thanks.showTime." + userId, time);
        }
    }

    public static class ShowCountStore {

        public static int getShowCount(String key) {
            // Counts live under showcount.<key>; markBook writes booleans under
            // showcount.marked.<bookId> in the same file.
            return getInt(app(), "showcount." + key, 0);
        }

        public static void setShowCount(String key, int count) {
            putInt(app(), "showcount." + key, count);
        }

        public static void markBook(String bookId) {
            putBoolean(app(), "showcount.marked." + bookId, true);
        }
    }

    public static class CollectHint {

        public static int getCount() {
            // 0 until setCount runs.
            return getInt(app(), "collecthint.count", 0);
        }

        public static void setCount(int count) {
            putInt(app(), "collecthint.count", count);
        }
    }

    public static class FeedTabConfig {

        public static boolean isAutoSelected(String tabId) {
            return getBoolean(app(), "feedtab.autoSelected." + tabId, false);
        }

        public static void setAutoSelected(String tabId, boolean selected) {
            putBoolean(app(), "feedtab.autoSelected." + tabId, selected);
        }
    }

    public static class MonthAreaPopConfig {

        public static long getLastShowTime() {
            return getLong(app(), "montharea.lastShowTime", 0L);
        }

        public static void setLastShowTime(long time) {
            putLong(app(), "montharea.lastShowTime", time);
        }
    }

    /**
     * When the last splash and insert ads were shown.
     */
    public static class AdRecord {

        public static long getLastSplashTime() {
            // 0 until set, which reads as never shown.
            return getLong(app(), "adv.lastSplashTime", 0L);
        }

        public static void setLastSplashTime(long time) {
            putLong(app(), "adv.lastSplashTime", time);
        }

        public static long getLastInsertTime() {
            return getLong(app(), "adv.lastInsertTime", 0L);
        }
    }

    public static class AppConfigCache {

        public static void setLastUpdateTime(Context context, long time) {
            putLong(context, "cache.lastUpdateTime", time);
        }
    }

    public static class ReadTipConfig {

        public static boolean isBorderTipShown() {
            return getBoolean(app(), "readtip.borderShown", false);
        }

        public static void setBorderTipShown(boolean shown) {
            putBoolean(app(), "readtip.borderShown", shown);
        }
    }

    public static class CategoryConfig {

        public static void setCategory(Context context, String category) {
            putString(context, "category.current", category);
        }
    }

    /**
     * Two minutes in milliseconds (120,000); an in-memory value, not stored in the preferences.
     */
    public static int screenOffTimeout = 2 * 60 * 1000;

    public static class TopicGuideConfig {

        public static void setShown(boolean shown) {
            putBoolean(app(), "topic.guideShown", shown);
        }
    }

    public static class ChannelConfig {

        public static void setDirectQurl(String qurl) {
            putString(app(), "channel.directQurl", qurl);
        }
    }

    /**
     * Hardware ids. This app asks for no phone-state permission, so IMEI and MAC are not read.
     */
    public static class DeviceInfo extends AppConfigGuidProvider {

        /**
         * Returns an empty string whatever refresh is; getMac does the same.
         */
        public static String getImei(Context context, boolean refresh) {
            return "";
        }

        public static String getMac(Context context, boolean refresh) {
            return "";
        }
    }

    public static class KapaiConfig {

        public static void setTipDisabled(boolean disabled) {
            putBoolean(app(), "kapai.tipDisabled", disabled);
        }
    }

    public static class SpokesmanConfig {

        public static void setUrl(int index, String url) {
            // One address per index, under spokesman.url.<index>; getUrl returns an empty string
            // for an index never set.
            putString(app(), "spokesman.url." + index, url);
        }

        public static String getUrl(int index) {
            return getString(app(), "spokesman.url." + index, "");
        }

        public static void setLongValue(int key, long value) {
            // Long values use the spokesman.long prefix, apart from the addresses.
            putLong(app(), "spokesman.long." + key, value);
        }
    }

    public static class ShareConfig {
        /**
         * In-memory text, empty at start, not kept between runs.
         */
        public static String configValue = "";
    }
}
