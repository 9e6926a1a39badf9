package com.qq.reader.common.constant;

import com.qq.reader.common.config.AppConfig;

/**
 * Broadcasts the user centre listens to: show its default (logged-out) page, redraw, and show the
 * page again after it changed.
 */
public class CommonConstant {
    public static final String BROADCAST_SHOW_DEFAULT = "com.qq.reader.usercenter.show_default";
    public static final String BROADCAST_REFRESH_USER_CENTER = "com.qq.reader.usercenter.refresh";
    public static final String BROADCAST_UPDATE_PAGE = "com.qq.reader.usercenter.update_page";
    /** the offline package as downloaded, unzipped beside the offline folder, and the old folder while it is swapped */
    public static final String offlineZipPath = AppConfig.appDataDir + "offline.zip";
    public static final String offlineTempDir = AppConfig.appDataDir + ".offline_temp";
    public static final String offlineBackupDir = AppConfig.appDataDir + ".offline_backup";
}
