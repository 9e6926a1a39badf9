/*
 * Interface for checking a plugin by name against a local file and a temporary file, optionally
 * with a URL, or by version, size, URL and type. Each check answers true or false.
 */
package com.qq.reader.plugin;

/**
 * 插件检查接口
 */
public interface PluginChecker {

    public boolean checkPlugin(String name, String localfile, String tmpfile);

    public boolean checkPluginWithUrl(String name, String localfile, String tmpfile, String url);

    public boolean checkPluginWithVersion(String name, long version, int size, String url, int type);
}
