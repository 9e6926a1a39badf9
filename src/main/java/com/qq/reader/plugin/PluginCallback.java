package com.qq.reader.plugin;

import android.os.Bundle;

/**
 * 插件回调接口
 *
 */
public interface PluginCallback {

    /**
     * The plugin's state changed (a download started, moved on, ended or was cancelled).
     */
    public void refurbish(String pluginId, boolean isClear);

    public void onErrorMsg(String recode, String msg);

    public void jumpUrl(PluginInfo pInfo, String url);

    /** the plugin is for VIP readers only */
    public void openVip();

    /** the plugin needs a logged-in reader */
    public void doLogin(PluginInfo pinfo);

    public void doLogic(PluginInfo pinfo, Bundle bundle);
}
