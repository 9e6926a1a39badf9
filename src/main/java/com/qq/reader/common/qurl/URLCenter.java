/*
 * excuteURL splits a native qurl into server, action and query, and getHandlers builds fresh
 * handlers for that server by reflection from HANDLERS, a table filled once when the class loads
 * and only read afterwards. The first handler that accepts the action gets the url, query map and
 * jump parameter before its handle() decides the result.
 */
package com.qq.reader.common.qurl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's own links, uniteqqgreader://nativepage/server/action?query: the handlers of the
 * server are asked in turn, and the first that serves the action opens its screen.
 */
public class URLCenter {

    public static final String QURL_HEAD = "uniteqqgreader://";
    public static final String QURL_NATIVE_HEAD = QURL_HEAD + "nativepage/";

    public static boolean isMatchQURL(String url) {
        return url != null && url.toLowerCase().startsWith(QURL_HEAD);
    }

    public static boolean isMatchOnlyQURL(String url) {
        return url != null && url.toLowerCase().startsWith(QURL_NATIVE_HEAD);
    }

    public static boolean excuteURL(Activity activity, String url) throws Exception {
        return excuteURL(activity, url, null, null);
    }

    public static boolean excuteURL(Activity activity, String url, JumpActivityParameter parameter) throws Exception {
        return excuteURL(activity, url, null, parameter);
    }

    /**
     * Returns whether the link opened. An http address opens on the web screen; any other link
     * that is no qurl, or whose server or action no handler serves, is refused: false, and nothing opens.
     */
    public static boolean excuteURL(Activity activity, String url, URLCallback callback,
                                    JumpActivityParameter parameter) throws Exception {
        boolean handled = false;
        // Checked before the qurl branch and without case, so https addresses take this path too;
        // a null activity skips both branches and leaves handled false.
        if (activity != null && url != null && url.toLowerCase().startsWith("http")) {
            JumpUtil.openWebPage(activity, url, parameter);
            handled = true;
        } else if (activity != null && isMatchOnlyQURL(url)) {
            String path = url.substring(QURL_NATIVE_HEAD.length());
            String query = null;
            int q = path.indexOf('?');
            if (q >= 0) {
                query = path.substring(q + 1);
                path = path.substring(0, q);
            }
            String server = path;
            String action = "";
            // Only the first slash splits, so a/b/c gives server a and action b/c; with no slash
            // the action stays empty.
            int slash = path.indexOf('/');
            if (slash >= 0) {
                server = path.substring(0, slash);
                action = path.substring(slash + 1);
            }
            // The server is lowercased to match the table keys; the action keeps its case because
            // canHandle compares it without case.
            for (BaseQurlHandler handler : getHandlers(activity, server.toLowerCase(), action)) {
                // Only the first accepting handler runs, and its result is returned even when
                // false; its fields are set first because handle() reads them.
                if (handler.canHandle()) {
                    handler.setQurl(url);
                    handler.setParams(getQueryStringMap(query));
                    handler.setJumpParameter(parameter);
                    handled = handler.handle();
                    break;
                }
            }
        }
        // Not reached when handle() throws, since the exception leaves the method.
        if (callback != null) {
            callback.onUrlExcuted(url, handled);
        }
        return handled;
    }

    /**
     * The handlers of each server, asked in this order.
     */
    private static final Map<String, String[]> HANDLERS = new HashMap<String, String[]>();

    static {
        String pkg = "com.qq.reader.common.qurl.handler.";
        HANDLERS.put("book", new String[]{pkg + "DetailUrlHandler"});
        HANDLERS.put("booklist", new String[]{pkg + "BookListUrlHandler", pkg + "BookListUrlHandler2",
                pkg + "BookListHandler"});
        HANDLERS.put("fansclub", new String[]{pkg + "GiftHandler"});
        HANDLERS.put("feed", new String[]{pkg + "RecommendHandler"});
        HANDLERS.put("cardlibrary", new String[]{pkg + "SeriesUrlHandler"});
        HANDLERS.put("helpcenter", new String[]{pkg + "HelpCenterDetailUrlHandler"});
        HANDLERS.put("client", new String[]{pkg + "IndexHandler", pkg + "MainPageHandler",
                pkg + "HonorMedalUrlHandler", pkg + "InteractionsUrlHandler", pkg + "ParaCommentUrlHandler",
                pkg + "ReaderKeyUrlHandler"});
    }

    private static List<BaseQurlHandler> getHandlers(Activity activity, String server, String action) {
        List<BaseQurlHandler> handlers = new ArrayList<BaseQurlHandler>();
        // An unknown server gives an empty list, so excuteURL returns false.
        String[] classNames = HANDLERS.get(server);
        if (classNames == null) {
            return handlers;
        }
        for (String className : classNames) {
            try {
                // Each handler class needs a public constructor taking Activity, server and
                // action; one without it falls to the general catch and is skipped.
                Constructor<?> c = Class.forName(className).getConstructor(Activity.class, String.class, String.class);
                handlers.add((BaseQurlHandler) c.newInstance(activity, server, action));
            } catch (ClassNotFoundException e) {
                // a handler whose screens are not in the program
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handlers;
    }

    /**
     * "a=1&b=2" as a map, values as they stand (not decoded); null for no query.
     */
    public static Map<String, String> getQueryStringMap(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // For a=1&&b&c=x=y the map is a=1, b="", c=x=y: empty pairs are skipped, only the first =
        // splits, and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else {
                map.put(pair, "");
            }
        }
        return map;
    }
}
