/*
 * Shared helpers of the ad modules: init keeps the application context and the screen metrics that
 * other helpers here and in AdCoreSystemUtil, SLog and AdCoreConfig read, so it has to run first;
 * until then CONTEXT is null and those callers fall back to defaults. The other methods stand
 * alone: URL encoding, the user-data JSON, MD5 hex, string to stream, posting to the main thread
 * and writing a JPEG.
 */
package com.tencent.adcore.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Shared helpers of the ad modules. CONTEXT and the screen size are set once when the ad modules
 * start (init).
 */
public class AdCoreUtils {
    public static Context CONTEXT;
    public static int sWidth;
    public static int sHeight;
    public static float sDensity;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread, whichever thread
     * posts them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so this static field
        // holds no activity.
        CONTEXT = context.getApplicationContext();
        sWidth = context.getResources().getDisplayMetrics().widthPixels;
        sHeight = context.getResources().getDisplayMetrics().heightPixels;
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static String urlEncode(Object value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder form-encodes, so "a b&c" becomes "a+b%26c"; null gives "".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The user data sent with ad requests: the app's package and version and the request id, as
     * JSON.
     */
    public static String getUserData(String requestId) {
        JSONObject json = new JSONObject();
        try {
            json.put("pf", AdCoreSystemUtil.getPf());
            // appname is left out until init has run, and reqid when the id is null or empty; a
            // failure partway returns the keys put so far.
            if (CONTEXT != null) {
                json.put("appname", CONTEXT.getPackageName());
            }
            json.put("appversion", AdCoreSystemUtil.getAppVersion());
            if (!TextUtils.isEmpty(requestId)) {
                json.put("reqid", requestId);
            }
        } catch (Exception e) {
            SLog.e("AdCoreUtils", "getUserData", e);
        }
        return json.toString();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String toMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps negative bytes from sign-extending, so each byte becomes
                // two lowercase hex digits, e.g. -1 gives "ff", and the digest is 32 characters;
                // null input or a failure gives null.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static InputStream string2InputStreamUtf(String text) {
        if (text == null) {
            return null;
        }
        return new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8")));
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        if (runnable != null) {
            // Always posted, even from the main thread, so the runnable runs later; the delay is
            // in milliseconds.
            MAIN.postDelayed(runnable, delay);
        }
    }

    /** Writes the bitmap to the path as JPEG of the given quality; false when it can't. */
    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Missing folders are made first; if they can't be, opening the stream throws and
            // false is returned.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            SLog.e("AdCoreUtils", "bitmapToFile", e);
            return false;
        } finally {
            // The stream is closed on every path; an error while closing is ignored and leaves the
            // result as it was.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
