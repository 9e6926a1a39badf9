/*
 * Abstracts the few WebView operations the bridge code calls: posting work, removing script
 * interfaces, setting the user agent and loading URLs.
 */
package com.qq.reader.common.web.js.bridge;

/**
 * WebView回调的接口
 *
 */
public interface JsWebView {
    boolean post(Runnable action);
    void removeJavascriptInterface(String interfaceName);
    void setUA(String newUA);
    void loadUrl(String url);
}
