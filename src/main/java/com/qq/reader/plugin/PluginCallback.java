package com.qq.reader.plugin;

/**
 * 插件回调接口
 *
 */
public interface PluginCallback {

    /**
     * Implementers receive every progress report through this one method.
     */
    public void onProgress(int retCode, String msg);
}
