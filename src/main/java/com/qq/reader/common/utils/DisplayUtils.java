package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.font.TypefaceCache;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * 界面常用工具：尺寸换算、屏幕尺寸、主线程执行、网络状态、字体、文字折行、文件、封面地址。
 * 阅读引擎里的同名工具（按 Context 换算尺寸等）是它的基类。
 */
public class DisplayUtils extends com.qq.reader.readengine.layout2.DisplayUtils {

    private static final String TAG = "DisplayUtils";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static long markedTime;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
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
        return context != null && NetworkUtil.isNetworkAvailable(context);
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
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 状态栏高度，沉浸式窗口内容要让出的部分
     */
    public static int getSystemBarHeight(Activity activity) {
        return getStatusBarHeight(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络的类型名（WIFI、MOBILE ...），无网络时为空串
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getChannel(Context context) {
        return AppConfig.channelId;
    }

    public static void setKeepScreenOn(Window window, boolean keepOn) {
        if (window == null) {
            return;
        }
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 今天的日期，形如 2016-12-01
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String toDateString(Long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String toTimeString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 百分比，保留一位小数：0.256 为 "25.6%"
     */
    public static String formatPercent(double ratio) {
        return String.format(Locale.CHINA, "%.1f%%", ratio * 100);
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(channelId) != null) {
                return new NotificationCompat.Builder(context, channelId);
            }
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.w(TAG, "createFile " + path + ": " + e);
        }
        return file;
    }

    /**
     * 有这个文件时返回它，否则为 null
     */
    public static File findFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "copyFile " + from + " -> " + to + ": " + e);
            return false;
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
    }

    /**
     * 把字符串里不能用于文件名的字符换成下划线
     */
    public static String toFileName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * 软键盘
     */
    public static class KeyboardUtils {

        public static void hideKeyboard(IBinder windowToken, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        public static void showKeyboard(View view, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * 软键盘弹出时窗口让出位置
         */
        public static void setup(Activity activity) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /**
         * 等比缩放到给定高度
         */
        public static Bitmap scaleBitmap(Bitmap bitmap, int height) {
            if (bitmap == null || bitmap.getHeight() == 0 || height <= 0) {
                return bitmap;
            }
            int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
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

        public static void close(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Screen {

        public static int getHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
    }
    private static final String COVER_BOOK = "book";
    private static final String COVER_COMIC = "comic";
    private static final String COVER_AUDIO = "audio";
    private static final String COVER_FANSCLUB = "fansclub";

    /**
     * 封面地址：服务器的 cover/类型/id，可带想要的宽高
     */
    private static String coverUrl(String type, long id, int width, int height) {
        StringBuilder url = new StringBuilder(AppConfig3.SERVER_ROOT).append("cover/").append(type)
                .append('/').append(id);
        if (width > 0) {
            url.append("?w=").append(width);
            if (height > 0) {
                url.append("&h=").append(height);
            }
        }
        return url.toString();
    }

    public static String getCoverUrl(long bid) {
        return coverUrl(COVER_BOOK, bid, 0, 0);
    }

    public static String getCoverUrl(long bid, int width, int height) {
        return coverUrl(COVER_BOOK, bid, width, height);
    }

    /**
     * @param audio 听书的封面
     * @param width 想要的宽度
     */
    public static String getCoverUrl(long bid, boolean audio, int width) {
        return coverUrl(audio ? COVER_AUDIO : COVER_BOOK, bid, width, 0);
    }

    public static String getBookCoverUrl(long bid) {
        return getCoverUrl(bid);
    }

    public static String getBookCoverUrl(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String getBookCoverUrl(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String buildCoverUrl(Long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String getCoverUrlByBid(long bid) {
        return getCoverUrl(bid);
    }

    public static String getCoverUrlByBookId(long bid) {
        return getCoverUrl(bid);
    }

    public static String getCoverUrlById(long bid) {
        return getCoverUrl(bid);
    }

    public static String getCoverUrlByItemId(long bid) {
        return getCoverUrl(bid);
    }

    public static String getBookCover(long bid) {
        return getCoverUrl(bid);
    }

    public static String getLocalCoverUrl(long bid) {
        return getCoverUrl(bid);
    }

    public static String getBookSummary(long bid) {
        return getCoverUrl(bid);
    }

    public static String getOnlineSummary(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String formatSummary(String summary) {
        return summary == null ? "" : summary;
    }

    public static String getCoverUrlBySize(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String getCoverUrlWithWidth(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String getScaledCoverUrl(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String getSizedCoverUrl(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String getSizedCoverUrl(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String getCoverUrlWithSize(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String getCoverUrlByBounds(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String getDefaultCoverUrl(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String getComicCoverUrl(long id) {
        return coverUrl(COVER_COMIC, id, 0, 0);
    }

    public static String getComicCoverUrl(long id, int width, int height) {
        return coverUrl(COVER_COMIC, id, width, height);
    }

    public static String getComicCover(long id) {
        return getComicCoverUrl(id);
    }

    public static String getAltCoverUrl(long id) {
        return getComicCoverUrl(id);
    }

    public static String getAudioCoverUrl(long id, boolean audio, int width) {
        return coverUrl(COVER_AUDIO, id, width, 0);
    }

    public static String getAudioCover(long id, boolean audio, int width) {
        return getAudioCoverUrl(id, audio, width);
    }

    public static String getAudioCoverUrlWithSize(long id, int width, int height) {
        return coverUrl(COVER_AUDIO, id, width, height);
    }

    public static String getFansclubCoverUrl(long bid) {
        return coverUrl(COVER_FANSCLUB, bid, 0, 0);
    }

    /**
     * "1,2,3" 拆成 [1, 2, 3]；不是数字的项跳过
     */
    public static List<Integer> splitIds(String ids) {
        List<Integer> result = new ArrayList<Integer>();
        if (ids == null) {
            return result;
        }
        for (String id : ids.split(",")) {
            try {
                result.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public static String getDownloadDir() {
        return AppConfig.downloadDir;
    }

    public static String toFileName(StringBuffer name) {
        return toFileName(name.toString());
    }

    public static boolean saveStringToFile(String path, String content) {
        OutputStream out = null;
        try {
            createFile(path);
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "saveStringToFile " + path + ": " + e);
            return false;
        } finally {
            StreamUtil.close(out);
        }
    }

    /**
     * 读取 assets 里的文件
     */
    public static class AssetUtil {

        public static String readText(String path) throws IOException {
            InputStream in = ReaderApplication.getApplicationImp().getAssets().open(path);
            try {
                return StreamUtil.readString(in);
            } finally {
                StreamUtil.close(in);
            }
        }
    }
}
