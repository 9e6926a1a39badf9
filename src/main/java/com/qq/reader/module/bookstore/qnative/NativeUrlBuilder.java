package com.qq.reader.module.bookstore.qnative;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

/**
 * Carries a native page's arguments: it turns them into the page's request URL, or hands them to
 * a listener as a jump.
 */
public class NativeUrlBuilder {

    private final Bundle bundle;

    public NativeUrlBuilder(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * base + pathQuery, followed by the page's common arguments: the action id and tag, and the
     * page stamp when the next page is asked for, and the book the page is about (bid, from
     * URL_BUILD_PERE_BOOK_ID). For example ("http://h/", "rank?") with
     * KEY_ACTIONID "5" gives "http://h/rank?actionId=5".
     */
    public String build(String base, String pathQuery) {
        StringBuilder sb = new StringBuilder();
        if (base != null) {
            sb.append(base);
        }
        if (pathQuery != null) {
            sb.append(pathQuery);
        }
        appendParam(sb, "actionId", bundle.get("KEY_ACTIONID"));
        appendParam(sb, "actionTag", bundle.get("KEY_ACTIONTAG"));
        appendParam(sb, "bid", bundle.get("URL_BUILD_PERE_BOOK_ID"));
        if ("nextpage".equals(bundle.getString("URL_BUILD_PERE_SIGNAL"))) {
            appendParam(sb, "pagestamp", bundle.get("KEY_PAGEINDEX"));
        }
        Bundle extra = bundle.getBundle("URL_EXTRA_PARAMS");
        if (extra != null) {
            for (String key : extra.keySet()) {
                appendParam(sb, key, extra.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * The book store's request for pathQuery, with the page's channel (URL_BUILD_PERE_CATEGORY)
     * and rank tab (URL_BUILD_PERE_RANK) besides the common arguments.
     */
    public String buildDefault(String pathQuery) {
        StringBuilder sb = new StringBuilder(build(AppConfig3.BOOK_STORE_URL, pathQuery));
        appendParam(sb, "category", bundle.get("URL_BUILD_PERE_CATEGORY"));
        appendParam(sb, "rank", bundle.get("URL_BUILD_PERE_RANK"));
        return sb.toString();
    }

    private static void appendParam(StringBuilder sb, String name, Object value) {
        if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
            return;
        }
        int q = sb.indexOf("?");
        if (q >= 0 && ("&" + sb.substring(q + 1)).contains("&" + name + "=")) {
            return;
        }
        char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : '?';
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        sb.append(name).append('=').append(Uri.encode(String.valueOf(value)));
    }

    /**
     * Hands the arguments to the listener, which opens what they name.
     */
    public void doAction(EventListener listener) {
        if (listener != null) {
            listener.doFunction(bundle);
        }
    }

    /**
     * The page name that a KEY_ACTION of an older jump stands for; the names are the same words.
     */
    public static String getPageNameByAction(String action) {
        return action;
    }
}
