/*
 * Builds file-system locations for the login SDK's data. Most getters ask AppPath for a named
 * sub-directory, while others append a fixed file name straight onto the root path. The static
 * initializer sets the root name "LoginSDK" on AppPath before any getter can run, so callers need
 * no setup call. Compound paths are made by plain string concatenation, so each result's
 * separators come from what AppPath returns.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.net.Uri;

public class Path {
    private static final String IMAGE_PATH = "image";
    private static final String AUDIO_PATH = "audio";
    private static final String FONTS_PATH = "fonts";

    static {
        // Runs once when the class is first loaded, so AppPath is initialised before the first
        // getter below asks it for a root or sub-path.
        AppPath.init("LoginSDK");
    }

    // 得到App的目录
    public static String getRootPath() {
        return AppPath.getRootPath();
    }

    public static Uri getImagePathUri(String path) {
        return Uri.parse("file://" + path);
    }

    // 游戏下载目录
    public static String getGameDownLoadPath() {
        return AppPath.getSubPath("games");
    }

    public static String getCachePath() {
        return AppPath.getSubPath("cache");
    }

    public static String getImagePath() {
        return AppPath.getSubPath(IMAGE_PATH);
    }

    public static String getImagePathName() {
        // Returns only the bare directory name, not the full path that getImagePath builds from
        // it.
        return IMAGE_PATH;
    }

    public static String getBookPath() {
        return AppPath.getSubPath("book");
    }

    public static String getEpubPath() {
        return AppPath.getSubPath("epub");
    }

    public static String getAudioPath() {
        return AppPath.getSubPath(AUDIO_PATH);
    }

    // 存放日志的目录
    public static String getLogPath() {
        return AppPath.getSubPath("log");
    }

    // 本地封面独立目录
    public static String getLocalCoverPath() {
        return AppPath.getSubPath("cover");
    }

    // 获取SDCard上的DB路径
    public static String getSDCardDBFilePath() {
        // No separator is added here, so the file name sits directly after whatever getRootPath
        // returns.
        return getRootPath() + "QDReader";
    }

    // 获取SDCard上配置文件路径
    public static String getSDCardConfigFilePath() {
        return getRootPath() + "QDConfig";
    }

    // 获取SDCard上HttpLog DB文件的路径
    public static String getSDCardQDHttpLogDBFilePath() {
        return getRootPath() + "QDHttpLog";
    }


    // 根据用户与书籍生成一个子目录
    public static String getBookUserPath(long userId, long bookId) {
        // bookId is appended straight after the book sub-path, then userId, ending in a slash;
        // userId 7 and bookId 42 give the book path followed by 42/7/.
        return getBookPath() + bookId + "/" + userId + "/";
    }

    public static String getEpubBookUserPath(long userId, long bookId) {
        return getEpubPath() + bookId + "/" + userId + "/";
    }

    // 得到图片本地目录
    public static String getBookImageDirectoryPath() {
        return AppPath.getSubPath("bookimage");
    }

    // 图片下载目录
    public static String getBookImageDownloadDirectoryPath() {
        return AppPath.getSubPath("downloadimage");
    }

    /**
     * 升级文件存储路径
     */
    public static String getUpgradeAPKFilePath() {
        return getRootPath() + "QDReader.apk";
    }

    public static String getCloudConfigPath() {
        return getRootPath() + "Conf.json";
    }

    /**
     * 515活动数据缓存文件
     */
    public static String get515DataPath() {
        return getRootPath() + "Action.json";
    }

    public static String getDailyReadingPath() {
        return getRootPath() + "DailyReading.json";
    }

    public static String getCheckInPath() {
        return getRootPath() + "CheckIn.json";
    }

    public static String getUpgrageAPKConfigPath() {
        return getRootPath() + "QDReaderAndroidUpdateNew.xml";
    }

    public static String getFontsPath() {
        return AppPath.getSubPath(FONTS_PATH);
    }

    /**
     * 获得插件jar文件路径
     */
    public static String getPluginPath(String fileName) {
        // A .jar suffix is added, so fileName "core" yields the plugin sub-path followed by
        // core.jar.
        return AppPath.getSubPath("plugin") + fileName + ".jar";
    }
    
    public static String getPatchSDCardPath() {
    	return AppPath.getSubPath("patch");
    }

    public static String getGameSDCardPath() {
        return AppPath.getSubPath("game");
    }

}
