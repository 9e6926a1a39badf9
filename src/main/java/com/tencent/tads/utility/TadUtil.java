/*
 * Static helpers shared by the splash ad. init copies the context and screen size from AdCoreUtils
 * into CONTEXT, sWidth and sHeight, and isWifi reads CONTEXT, so it only answers for the device
 * once init has run. The other helpers are null-tolerant checks on collections, strings and files,
 * MD5 digests, the day stamp used for daily counts, posting work to the main thread and the Base64
 * form of a request's user data.
 */
package com.tencent.tads.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.adcore.utility.AdCoreUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Shared helpers of the splash ad. CONTEXT and the screen size are those of AdCoreUtils, set when
 * the ad modules start.
 */
public class TadUtil {
    /**
     * Null until init runs; isWifi answers false while it is null.
     */
    public static Context CONTEXT;
    public static int sWidth;
    public static int sHeight;

    /**
     * Bound to the main looper when the class loads, so runOnUiThread puts its work on the UI
     * thread whichever thread calls it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        AdCoreUtils.init(context);
        CONTEXT = AdCoreUtils.CONTEXT;
        sWidth = AdCoreUtils.sWidth;
        sHeight = AdCoreUtils.sHeight;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String toMd5(String text) {
        return AdCoreUtils.toMd5(text);
    }

    /** The MD5 of a file's bytes, in hex; null when it can't be read. */
    public static String toMd5(File file) {
        // Reads the file in 8192-byte chunks. Any exception, such as a missing or unreadable file
        // or no MD5 provider, makes the result null.
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            java.io.InputStream in = new java.io.FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each byte becomes two lowercase hex digits, and a negative byte is taken
                // unsigned: -1 gives "ff" and 10 gives "0a". The digest's 16 bytes therefore give
                // 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHttpUrl(String url) {
        return AdCoreUtils.isHttpUrl(url);
    }

    /** Today as yyyyMMdd. */
    public static String getTodayDate() {
        // Eight digits, taken from the device's clock and time zone. A fresh formatter on each
        // call means no formatter is shared between threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void safeRemoveChildView(View child) {
        if (child == null) {
            return;
        }
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) {
            // Any Throwable from removeView is swallowed, and the child then stays attached.
            try {
                ((ViewGroup) parent).removeView(child);
            } catch (Throwable t) {
                // the parent is laying out; the view stays
            }
        }
    }

    public static boolean isSame(String a, String b) {
        // A null string equals only another null.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (runnable != null) {
            // The delay is in milliseconds; a null runnable is dropped without posting.
            MAIN.postDelayed(runnable, delay);
        }
    }

    public static boolean isWifi() {
        if (CONTEXT == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the answer is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True while the external storage is shared over USB, so the ad files on it can't be read. */
    public static boolean isInShareMode() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }

    /** The user data of an ad request (AdCoreUtils.getUserData), Base64-encoded for a URL. */
    public static String getEncryptDataStr(String requestId) {
        // The overload with no argument passes a null request id. URL_SAFE writes '-' and '_' in
        // place of '+' and '/', and NO_WRAP leaves out line breaks.
        return Base64.encodeToString(AdCoreUtils.getUserData(requestId).getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String getEncryptDataStr() {
        return getEncryptDataStr(null);
    }

    public static boolean isFileExist(String path) {
        // A null or empty path is false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean checkHasWriteExternalStoragePermission(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
