/*
 * Implements the plugin callback so that a refresh removes a plugin and its stored config when the
 * plugin is in state 4 and clearing was enabled at construction; the other callbacks do nothing.
 */
package com.qq.reader.plugin;

import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;

/**
 * Plugin callback that clears a plugin's stored data when it is refreshed in state 4.
 */
public class PluginRefresher implements PluginCallback {

    /**
     * Both flags are set once by the constructor, so behaviour is fixed per instance.
     */
    private boolean clearOnRefresh = false;
    private boolean notifyOnRefresh = false;

    public PluginRefresher(boolean clearOnRefresh, boolean notifyOnRefresh) {
        this.clearOnRefresh = clearOnRefresh;
        this.notifyOnRefresh = notifyOnRefresh;
    }

    @Override
    public void refurbish(String pluginId, boolean isClear) {

        // An unknown plugin id yields null info, and the refresh is then ignored.
        PluginInfo info = PluginManager.getInstance().getPluginInfo(pluginId);
        if (info != null) {
            if (info.getState() == 4
                    && clearOnRefresh) {
                // 只清却数据
                PluginManager.getInstance().removePlugin(pluginId);
                // Runs after removal from the manager so the plugin's saved preferences go too.
                AppConfig.AppConfigPrefs
                        .removePluginConfig(ReaderApplication.getApplicationImp(), pluginId);
                // The refresh flag is written only when both clearing happened and notification
                // was enabled.
                if (notifyOnRefresh) {
                    AppConfig.ThemeConfig.setRefreshFlag(
                            ReaderApplication.getApplicationImp(), 7);
                }
            }
        }

    }

    /**
     * Empty, so error reports passed to this callback are dropped.
     */
    @Override
    public void onErrorMsg(String recode, String msg) {
    }

    @Override
    public void jumpUrl(PluginInfo pInfo, String url) {

    }

    @Override
    public void openVip() {
    }

    @Override
    public void doLogin(PluginInfo pinfo) {

    }

    @Override
    public void doLogic(PluginInfo pinfo, Bundle bundle) {

    }

}
