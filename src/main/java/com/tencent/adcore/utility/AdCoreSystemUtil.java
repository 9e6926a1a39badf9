/*
 * Gives the ad requests a platform name, the app's version, a kept install id and the network
 * state, each read through AdCoreUtils.CONTEXT; until AdCoreUtils.init has run, these fall back to
 * "" or false.
 */
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Device and app facts that the ad requests carry.
 */
public class AdCoreSystemUtil {
    /**
     * Memory copy of the install id; it stays null while no context is set, so calls made before
     * init try again later.
     */
    private static String openUdid;

    /** The platform name the ad server knows Android phones by. */
    public static String getPf() {
        return "aphone";
    }

    public static String getAppVersion() {
        Context context = AdCoreUtils.CONTEXT;
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the app declares none; that, a missing context or a
            // failed lookup all give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** An id of this install, made once and kept. */
    public static synchronized String getOpenUdid() {
        if (openUdid == null) {
            Context context = AdCoreUtils.CONTEXT;
            if (context == null) {
                return "";
            }
            SharedPreferences prefs = context.getSharedPreferences("ad.openudid", Context.MODE_PRIVATE);
            openUdid = prefs.getString("openudid", null);
            // The first run stores a random UUID with its dashes removed (32 hex characters);
            // apply writes the preference in the background.
            if (openUdid == null) {
                openUdid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("openudid", openUdid).apply();
            }
        }
        return openUdid;
    }

    public static boolean isNetworkAvailable() {
        Context context = AdCoreUtils.CONTEXT;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False before init, and when no network is active or the active one is not connected.
        return info != null && info.isConnected();
    }
}
