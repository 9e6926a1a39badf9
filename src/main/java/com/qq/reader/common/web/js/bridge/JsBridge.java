package com.qq.reader.common.web.js.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面里的 js 通过跳转 "jsbridge://对象名/方法名/参数1/参数2..." 调用注册过的 java 对象:
 * 找到同名且参数个数相同(都是 String)的公开方法, 在网页线程上调用. java 通过 executeScript 回调页面.
 */
public class JsBridge {

    public static final String SCHEME = "jsbridge";

    /**
     * 可以被页面调用的对象; 它的公开方法参数都是 String
     */
    public static abstract class BaseJsBridge {
    }

    /**
     * Keyed by the URL host; registering the same name again replaces the earlier object.
     */
    private final Map<String, BaseJsBridge> interfaces = new HashMap<String, BaseJsBridge>();
    private JsWebView webView;

    public void addJsInterface(BaseJsBridge object, String name) {
        if (object != null && !TextUtils.isEmpty(name)) {
            interfaces.put(name, object);
        }
    }

    /**
     * 是 jsbridge 地址就调用对应方法并返回 true(找不到对象或方法也算已处理), 否则返回 false
     */
    public boolean interceptUrl(JsWebView webview, String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        // Remembered for later executeScript calls, so scripts go to whichever view last sent a
        // bridge URL.
        this.webView = webview;
        Uri uri = Uri.parse(url);
        BaseJsBridge target = interfaces.get(uri.getHost());
        List<String> segments = uri.getPathSegments();
        if (target == null || segments == null || segments.isEmpty()) {
            return true;
        }
        String methodName = segments.get(0);
        Object[] args = segments.subList(1, segments.size()).toArray(new String[0]);
        // getMethods includes inherited public methods in no set order, so of two overloads that
        // both qualify, only the one found first runs.
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(methodName) && types.length == args.length && allStrings(types)) {
                try {
                    method.invoke(target, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the first match even when the call threw.
                break;
            }
        }
        return true;
    }

    private static boolean allStrings(Class<?>[] types) {
        for (Class<?> type : types) {
            if (type != String.class) {
                return false;
            }
        }
        return true;
    }

    /** 通知页面: 某个对象的某类事件完成了 */
    public void invokeCallback(BaseJsBridge target, String type) {
        for (Map.Entry<String, BaseJsBridge> entry : interfaces.entrySet()) {
            if (entry.getValue() == target) {
                // Only the first name found for the object is notified, and the page handler runs
                // only if the page defines it.
                executeScript("window.jsBridgeCallback && window.jsBridgeCallback('" + entry.getKey() + "','" + type + "')");
                return;
            }
        }
    }

    /** 在页面里执行一段 js; null 表示页面已关闭, 之后不再执行 */
    public void executeScript(final String script) {
        if (script == null) {
            // Dropping the view and every registered object means no later script runs and no URL
            // finds a target.
            webView = null;
            interfaces.clear();
            return;
        }
        // Copied to a local so that a later teardown nulling webView cannot affect the queued
        // runnable.
        final JsWebView view = webView;
        if (view != null) {
            // post runs loadUrl on the view's UI thread, which WebView calls need.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("javascript:" + script);
                }
            });
        }
    }
}
