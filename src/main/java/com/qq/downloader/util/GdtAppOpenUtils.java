package com.qq.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qq.downloader.GdtDownloadAppInfo;
import com.qq.downloader.GdtLog;

public class GdtAppOpenUtils {

    /** Opens the app at the ad's invoke URL; false when no installed app takes it. */
    public static boolean launchAPPDeepLink(Context context, GdtDownloadAppInfo info) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.invokeUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            GdtLog.d("GdtAppOpenUtils", "deep link failed: " + e);
            return false;
        }
    }

    /** Opens the app's launcher screen; false when it is not installed. */
    public static boolean launchAPPMain(Context context, GdtDownloadAppInfo info) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(info.packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
