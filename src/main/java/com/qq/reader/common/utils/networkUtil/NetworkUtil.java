/*
 * Reads network state from the active network of the system ConnectivityManager. It also reports
 * the HTTP proxy from the JVM system properties. Each call queries afresh and nothing is cached.
 */
package com.qq.reader.common.utils.networkUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;

/**
 * Network state and the proxy that requests go through.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Available means the network could be used; it can be true before the link is connected,
        // which isNetworkConnected checks instead.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The HTTP proxy the system names, or null to go direct.
     */
    public static InetSocketAddress getProxyAddress(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The port defaults to 80 when only the host is set; a non-numeric port throws
        // NumberFormatException.
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        // Left unresolved so that no DNS lookup happens here.
        return InetSocketAddress.createUnresolved(host, port);
    }
}
