/*
 * Compares the version code recorded in config with the installed build's version code. When they
 * differ, it marks an upgrade, resets the last update time, sets feature flags and records the new
 * version.
 */
package com.qq.reader.common.utils;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

/**
 * 版本包更新帮助类
 */

public class AppUpgradeHelper {

    /**
     * 检测应用的场景
     */
    public static void checkVersionUpgrade() {
        Context context = ReaderApplication.getApplicationImp()
                .getApplicationContext();
        int currentVersionCode = AppConfig.AppConfigGuidProvider.getLastVersionCode(context);
        int applicationVersionCode = DisplayUtils.getVersionCode(context);
        // 记录的版本号与当前版本不一致：大于0为升级，否则为首次安装
        if (currentVersionCode != applicationVersionCode) {
            AppConfig.AppConfigPrefs.setUpgradeFlag(context.getApplicationContext(), true);
            AppConfig.AppConfigCache.setLastUpdateTime(context, 0L);
            // A positive recorded code means an earlier install existed. For example, 5 against 6
            // takes this branch, while 0 or below takes the fresh-install branch.
            if (currentVersionCode > 0) {
                AppConfig.enableBookmarkSync = true;
                AppConfig.enableFastScroll = false;
            } else {
                AppConfig.enableBookmarkSync = false;
                AppConfig.enableFastScroll = true;
            }
            AppConfig.enableAutoUpdate = true;
            AppConfig.enableOfflineMode = true;
            AppConfig.AppConfigGuidProvider.updateVersionCode(context);
            AppConfig.AppConfigGuidProvider.resetUpgradeFlags(context);
            return;
        }
        // Equal codes mean no version change since the last record, so only bookmark sync is
        // switched off.
        AppConfig.enableBookmarkSync = false;
    }
}
