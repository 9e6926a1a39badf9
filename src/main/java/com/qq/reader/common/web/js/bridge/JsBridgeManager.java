/*
 * Owns one JsBridge and forwards interface registration, callbacks, script execution and URL
 * interception to it. Each forwarding call is skipped once release has cleared the bridge. Views
 * are reached only through JsWebView, so the manager depends on no concrete WebView class.
 */
package com.qq.reader.common.web.js.bridge;

/**
 * WebView Js桥接管理类
 *
 */
public class JsBridgeManager {

    public JsBridge bridge = null;

    public JsBridgeManager() {
        bridge = new JsBridge();
    }

    /**
     * Removes three named interfaces from the view; the manager only passes the names, so the view
     * decides what removal means.
     */
    public void removeJsInterfaces(JsWebView mWebView) {
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    public void addJsInterface(JsBridge.BaseJsBridge object, String name) {
        if (bridge != null) {
            bridge.addJsInterface(object, name);
        }
    }

    public void invokeCallback(JsBridge.BaseJsBridge target, String type) {
        if (bridge != null) {
            bridge.invokeCallback(target, type);
        }
    }

    public void executeScript(String script) {
        if (bridge != null) {
            bridge.executeScript(script);
        }
    }

    /**
     * Sends a null script before dropping the bridge; afterwards the forwarding methods do
     * nothing.
     */
    public void release() {
        if (bridge != null) {
            bridge.executeScript(null);
            bridge = null;
        }
    }

    /**
     * 拦截jsUrl
     *
     * @param webview
     * @param url             :需要拦截的jsurl
     * @return :是否是jsurl      true/false
     */
    public boolean interceptUrl(JsWebView webview, String url) {
        // There is no null check here, so after release the call throws, the catch prints the
        // exception and the method returns false.
        try {
            if (bridge.interceptUrl(webview, url)) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void applyUserAgent(JsWebView webview) {
        String userAgent = "V1_AND_SQ_5.0.1 QQReaderVIP ";
        webview.setUA(userAgent);

    }
}
