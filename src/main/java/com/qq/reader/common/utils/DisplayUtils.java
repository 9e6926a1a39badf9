package com.qq.reader.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.font.TypefaceCache;
import com.qq.reader.common.monitor.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面常用工具：尺寸换算、屏幕尺寸、主线程执行、网络状态、字体、文字折行、文件删除
 */
public class DisplayUtils {

    private static final String TAG = "DisplayUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static long markedTime;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程执行：已在主线程时立即执行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 取已下载的字体（插件目录下的 id.ttf），没有时用系统字体
     */
    public static Typeface getTypeface(String fontId, boolean bold) {
        File file = new File(AppConfig.plugInDir, fontId + ".ttf");
        if (file.exists()) {
            try {
                Typeface typeface = TypefaceCache.loadTypeface(file.getAbsolutePath());
                if (typeface != null) {
                    return bold ? Typeface.create(typeface, Typeface.BOLD) : typeface;
                }
            } catch (RuntimeException e) {
                Logger.w(TAG, "font " + fontId + ": " + e);
            }
        }
        return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public static Typeface getTypeface(String fontId) {
        return getTypeface(fontId, false);
    }

    public static Typeface loadTypeface(String fontId, boolean bold) {
        return getTypeface(fontId, bold);
    }

    /**
     * 按宽度把文字折成多行
     */
    public static List<char[]> splitLines(String text, Paint paint, float width) {
        List<char[]> lines = new ArrayList<char[]>();
        if (text == null) {
            return lines;
        }
        int start = 0;
        int length = text.length();
        while (start < length) {
            int count = paint.breakText(text, start, length, true, width, null);
            if (count <= 0) {
                count = 1;
            }
            lines.add(text.substring(start, start + count).toCharArray());
            start += count;
        }
        return lines;
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 记录时间点，日志里给出距上次的耗时
     */
    public static void markTime() {
        long now = System.currentTimeMillis();
        if (markedTime != 0) {
            Logger.d(TAG, "markTime +" + (now - markedTime) + "ms");
        }
        markedTime = now;
    }

    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Reading whole streams of network answers.
     */
    public static class StreamUtil {

        /**
         * Reads length bytes, or to the end of the stream when length is negative.
         */
        public static byte[] readFully(int length, InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 4096);
            byte[] buffer = new byte[4096];
            int n;
            while ((length < 0 || out.size() < length) && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public static String readString(InputStream in) throws IOException {
            return new String(readFully(-1, in), "UTF-8");
        }
    }
}
