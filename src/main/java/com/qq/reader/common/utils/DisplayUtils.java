/*
 * Static UI helpers that extend the reading engine's class of the same name. They cover dp
 * conversion, screen and network queries, main-thread dispatch, fonts, text wrapping, files and
 * zips, dates, bitmaps, badges and cover URLs. Many methods are one-line aliases: the dp helpers
 * forward to dpToPx, the cover helpers to coverUrl and the font helpers to getTypeface. The only
 * shared state is a Handler on the main looper, used by runOnUiThread, and the last time stamp of
 * markTime. createFile, copyFileWithResult, saveStringToFile and unzip create missing parent
 * folders and log IO failures instead of throwing them.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.font.TypefaceCache;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * 界面常用工具：尺寸换算、屏幕尺寸、主线程执行、网络状态、字体、文字折行、文件、封面地址。
 * 阅读引擎里的同名工具（按 Context 换算尺寸等）是它的基类。
 */
public class DisplayUtils extends com.qq.reader.readengine.layout2.DisplayUtils {

    /** 0 for the built-in reading theme, 1 for a downloaded one. */
    public static int getThemeIndex() {
        // Compares the two ThemeState strings with equals, so any theme name other than the
        // default one gives 1.
        return com.qq.reader.readengine.provider.ThemeState.defaultTheme
                .equals(com.qq.reader.readengine.provider.ThemeState.currentTheme) ? 0 : 1;
    }

    /** The folder of the reading theme in use, among the skins. */
    public static java.io.File getThemeDir() {
        // skinDir and the theme name are joined as plain strings; no separator is added between
        // them.
        return new java.io.File(com.qq.reader.common.config.AppConfig.skinDir
                + com.qq.reader.readengine.provider.ThemeState.currentTheme);
    }

    /** A theme picture's file in the theme's folder. */
    public static String getDrawablePath(String drawableName) {
        // The name is resolved inside getThemeDir's folder; the file does not have to exist.
        return new java.io.File(getThemeDir(), drawableName).getPath();
    }

    private static final String TAG = "DisplayUtils";

    /**
     * Built once on the main looper, so posted runnables run on the UI thread whatever thread
     * posts them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 0 means no mark has been taken yet, so the first markTime call only stores the time.
     */
    private static long markedTime;

    /**
     * Reads the system Resources' metrics, so no Context is needed.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // applyDimension multiplies dp by density, and adding 0.5 before the int cast rounds
        // positive values to the nearest pixel: 1.5 dp at density 3.0 gives 4.5 + 0.5 = 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    /**
     * The badge of a fan's level: bronze, silver, gold, platinum, diamond from level 1 on (0 below).
     */
    public static int getFanLevelIconRes(int level) {
        // The caller gets resource id 0 and shows no badge.
        if (level <= 0) {
            return 0;
        }
        int[] badges = {R.drawable.fans_upgrade_icon_bronze, R.drawable.fans_upgrade_icon_silver,
                R.drawable.fans_upgrade_icon_gold, R.drawable.fans_upgrade_icon_platinum, R.drawable.fans_upgrade_icon_diamond};
        // Levels beyond the array share the last badge: level 1 picks index 0, while levels 5 and
        // 9 both pick index 4.
        return badges[Math.min(level, badges.length) - 1];
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        // Unlike dpToPx, this uses the context's own metrics, so it follows that context's
        // configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static boolean isMainThread() {
        // True only on the thread that owns the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程执行：已在主线程时立即执行
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Runs synchronously, so the runnable has finished when this method returns.
            runnable.run();
        } else {
            // Posted to the main queue; this method returns at once and the runnable runs later.
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as no network and never reaches NetworkUtil.
        return context != null && NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * 取已下载的字体（插件目录下的 id.ttf），没有时用系统字体
     */
    public static Typeface getTypeface(String fontId, boolean bold) {
        // Looks for fontId plus ".ttf" directly in the plugin folder; for example, id "f1" maps to
        // plugInDir/f1.ttf.
        File file = new File(AppConfig.plugInDir, fontId + ".ttf");
        if (file.exists()) {
            try {
                // TypefaceCache loads the file; a null result or a RuntimeException falls through
                // to the system font.
                Typeface typeface = TypefaceCache.loadTypeface(file.getAbsolutePath());
                if (typeface != null) {
                    // The bold style is derived from the loaded face, so the font does not need a
                    // bold file.
                    return bold ? Typeface.create(typeface, Typeface.BOLD) : typeface;
                }
            } catch (RuntimeException e) {
                Logger.w(TAG, "font " + fontId + ": " + e);
            }
        }
        // Also reached when the file is missing, so callers get a system typeface instead of null.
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
        // A null or empty text gives an empty list, not null.
        List<char[]> lines = new ArrayList<char[]>();
        if (text == null) {
            return lines;
        }
        int start = 0;
        int length = text.length();
        while (start < length) {
            // breakText measures forward from start and returns how many characters fit in width.
            int count = paint.breakText(text, start, length, true, width, null);
            if (count <= 0) {
                // When not even one character fits, one is taken anyway, so the loop always
                // advances and ends.
                count = 1;
            }
            // Each line is a copy of its characters, and the lines joined together give back the
            // whole text.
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
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if any child remains, the directory's own delete
                    // returns false.
                    deleteFile(child);
                }
            }
        }
        // The result covers only this file or directory itself.
        return file.delete();
    }

    /**
     * 记录时间点，日志里给出距上次的耗时
     */
    public static void markTime() {
        long now = System.currentTimeMillis();
        if (markedTime != 0) {
            // For example, two marks 1000 ms apart log "markTime +1000ms".
            Logger.d(TAG, "markTime +" + (now - markedTime) + "ms");
        }
        markedTime = now;
    }
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float getDensity() {
        // For example, 3.0 on a 480 dpi screen.
        return metrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status_bar_height dimension by name at run time; 0 when the
        // platform has none.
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
        // A missing service leaves info null, which counts as not on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network of type TYPE_WIFI counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络的类型名（WIFI、MOBILE ...），无网络时为空串
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not connected also gives the empty string.
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks only for the basic package info, which holds versionCode.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // Any failure, including a missing package, gives 0.
            return 0;
        }
    }

    public static String getChannel(Context context) {
        return AppConfig.channelId;
    }

    public static void setKeepScreenOn(Window window, boolean keepOn) {
        // A null window is ignored.
        if (window == null) {
            return;
        }
        if (keepOn) {
            // The flag keeps the screen on only while this window is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap allows tinting through DrawableCompat on every API level, and mutate gives the
        // drawable its own state, so the tint does not reach other drawables loaded from the same
        // resource.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static boolean isSameDay(Date first, Date second) {
        // Both dates are read in the default time zone, so 23:00 and 01:00 two hours later count
        // as different days.
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Year and day of year must both match; the same day of year in another year is a
        // different day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 今天的日期，形如 2016-12-01
     */
    public static String getCurrentDate() {
        // Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String toDateString(Long millis) {
        // The boxed Long is unboxed when passed to new Date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String toTimeString(long millis) {
        // Minute precision, on a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 百分比，保留一位小数：0.256 为 "25.6%"
     */
    public static String formatPercent(double ratio) {
        // "%%" prints a literal percent sign; for example, 1.5 gives "150.0%".
        return String.format(Locale.CHINA, "%.1f%%", ratio * 100);
    }

    /**
     * A download's progress as a percentage of max ("0.0%" while max is unknown).
     */
    public static String formatProgress(long progress, long max) {
        // 512 of 2048 gives 0.25, so "25.0%"; a max of 0 or below avoids the division.
        return formatPercent(max > 0 ? (double) progress / max : 0);
    }

    public static boolean isEmptyString(String text) {
        // Whitespace-only text and the literal text "null" also count as empty.
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        // The package name serves as both the channel id and its visible name.
        String channelId = context.getPackageName();
        // Notification channels exist only from API 26 on; below that the id is only passed to the
        // builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is reused as it is; its settings are not touched.
            if (nm != null && nm.getNotificationChannel(channelId) != null) {
                return new NotificationCompat.Builder(context, channelId);
            }
            if (nm != null) {
                // The first use creates the channel with default importance; later calls find it
                // in the lookup above.
                nm.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // Also reached when the NotificationManager is missing, in which case no channel is
        // created.
        return new NotificationCompat.Builder(context, channelId);
    }

    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent folders are created first, since createNewFile fails without them.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                // An existing file is left as it is, with its contents kept.
                file.createNewFile();
            }
        } catch (IOException e) {
            // The failure is only logged, and the File is returned either way, so callers that
            // need the file must check exists().
            Logger.w(TAG, "createFile " + path + ": " + e);
        }
        return file;
    }

    /**
     * 有这个文件时返回它，否则为 null
     */
    public static File findFile(String path) {
        // A null path gives null instead of a File.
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
        // Unboxes the first slot of copyFileWithResult, which holds a Boolean on both paths.
        return (Boolean) copyFileWithResult(from, to)[0];
    }

    /**
     * Copies the file: { true, null }, or { false, the error } when the copy failed.
     */
    public static Object[] copyFileWithResult(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                // The target's folders are created so that FileOutputStream can open it.
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            // An existing target is truncated and overwritten.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The second slot is null on success.
            return new Object[]{Boolean.TRUE, null};
        } catch (IOException e) {
            Logger.w(TAG, "copyFile " + from + " -> " + to + ": " + e);
            // On failure the second slot holds the exception's toString, and a partly written
            // target may stay on disk.
            return new Object[]{Boolean.FALSE, e.toString()};
        } finally {
            // Both streams are closed on every path; close skips a stream that never opened.
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
    }

    /**
     * 把字符串里不能用于文件名的字符换成下划线
     */
    public static String toFileName(String name) {
        // Replaces each backslash, slash, colon, star, question mark, double quote, angle bracket,
        // bar and whitespace character: "a/b c?.txt" gives "a_b_c_.txt".
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * 软键盘
     */
    public static class KeyboardUtils {

        public static void hideKeyboard(IBinder windowToken, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without the service or a window token, nothing is hidden.
            if (imm != null && windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        public static void showKeyboard(View view, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The view takes focus first, because the input method serves the focused view.
                view.requestFocus();
                // SHOW_IMPLICIT lets the system decline the request.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * 软键盘弹出时窗口让出位置
         */
        public static void setup(Activity activity) {
            // ADJUST_RESIZE shrinks the content area instead of panning it when the keyboard
            // opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        /**
         * 等比缩放到给定高度
         */
        public static Bitmap scaleBitmap(Bitmap bitmap, int height) {
            // A null bitmap, a zero-height bitmap or a target of 0 or below is returned unchanged.
            if (bitmap == null || bitmap.getHeight() == 0 || height <= 0) {
                return bitmap;
            }
            // Keeps the aspect ratio with integer math: 300x600 at height 200 gives 300*200/600 =
            // 100, so 100x200, and the width is at least 1 px.
            int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
            // Filtering smooths the result; the source bitmap is not recycled.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    public static byte[] gzipCompress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses into an in-memory buffer, so nothing touches the disk.
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close writes the gzip trailer, so reading the buffer before it would give an incomplete
        // stream.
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
            // A known length sizes the buffer up front; otherwise it starts at 4096 bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 4096);
            byte[] buffer = new byte[4096];
            int n;
            // With a length, the loop stops once that many bytes are read or the stream ends, so a
            // short stream gives fewer bytes without error; length 0 reads nothing.
            while ((length < 0 || out.size() < length)
                    && (n = in.read(buffer, 0, length < 0 ? buffer.length : Math.min(buffer.length, length - out.size()))) != -1) {
                // Each read asks only for what is still missing, so it never passes length: 10000
                // bytes are read as 4096, 4096 and 1808.
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public static String readString(InputStream in) throws IOException {
            // Reads the whole stream and decodes it as UTF-8.
            return new String(readFully(-1, in), "UTF-8");
        }

        public static void close(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    // Close errors are dropped, so cleanup in finally blocks cannot replace a
                    // method's own result.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class Screen {

        public static int getHeight(Context context) {
            // The height in pixels of the context's display metrics.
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
        // Type "book", id 123, width 180 and height 240 give SERVER_ROOT +
        // "cover/book/123?w=180&h=240".
        StringBuilder url = new StringBuilder(AppConfig3.SERVER_ROOT).append("cover/").append(type)
                .append('/').append(id);
        // Without a width, no query is added.
        if (width > 0) {
            url.append("?w=").append(width);
            // Height is only sent together with a width: width 0 and height 240 give the bare URL.
            if (height > 0) {
                url.append("&h=").append(height);
            }
        }
        return url.toString();
    }

    public static String getCoverUrl(long bid) {
        // A book cover without size parameters.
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
        // Audio books use the audio path, and only the width is sent.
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

    public static String getComicCoverUrl(long id) {
        // Comic covers use the same scheme under the comic path.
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
        // Always uses the audio path and sends only the width.
        return coverUrl(COVER_AUDIO, id, width, 0);
    }

    public static String getAudioCover(long id, boolean audio, int width) {
        return getAudioCoverUrl(id, audio, width);
    }

    public static String getAudioCoverUrlWithSize(long id, int width, int height) {
        return coverUrl(COVER_AUDIO, id, width, height);
    }

    public static String getFansclubCoverUrl(long bid) {
        // Fans club covers, without size parameters.
        return coverUrl(COVER_FANSCLUB, bid, 0, 0);
    }

    /**
     * "1,2,3" 拆成 [1, 2, 3]；不是数字的项跳过
     */
    public static List<Integer> splitIds(String ids) {
        List<Integer> result = new ArrayList<Integer>();
        // A null string gives an empty list.
        if (ids == null) {
            return result;
        }
        // "1, x,3" gives [1, 3]; an empty string splits into one empty item, which fails to parse,
        // so the list stays empty.
        for (String id : ids.split(",")) {
            try {
                // Items are trimmed first, so spaces around the numbers are allowed.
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
        // Same replacement as the String version.
        return toFileName(name.toString());
    }

    public static boolean saveStringToFile(String path, String content) {
        OutputStream out = null;
        try {
            // Creates the parent folders and an empty file first.
            createFile(path);
            // Opening truncates the file, so afterwards it holds exactly content.
            out = new FileOutputStream(path);
            // Always written as UTF-8.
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
            // Opened through the application's asset manager; path is relative to the assets root.
            InputStream in = ReaderApplication.getApplicationImp().getAssets().open(path);
            try {
                return StreamUtil.readString(in);
            } finally {
                // Closed even when reading fails.
                StreamUtil.close(in);
            }
        }
    }
    public static String formatWordCount(long bid, boolean audio, int width) {
        return getCoverUrl(bid, audio, width);
    }

    public static String formatSizeRange(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String formatChapterRange(long bid, int width, int height) {
        return getCoverUrl(bid, width, height);
    }

    public static String formatCount(long count) {
        // For example, 12345 gives "1.2万".
        return CountFormatter.format(count);
    }

    /**
     * 书签的日期：调用者传的是秒
     */
    public static String formatTime(long seconds) {
        // Seconds are multiplied by 1000 before formatting: 1500 s becomes 1,500,000 ms.
        return TimeUtils.formatDate(seconds * 1000);
    }

    public static int dimenToPx(float dp) {
        return dpToPx(dp);
    }

    public static int toPixelSize(float dp) {
        return dpToPx(dp);
    }

    public static long toMillis(long seconds) {
        // For example, 60 gives 60000.
        return seconds * 1000L;
    }

    public static String toStatString(int value) {
        return String.valueOf(value);
    }

    public static String toPlainString(CharSequence text) {
        // null gives the empty string, not "null".
        return text == null ? "" : text.toString();
    }

    public static String normalizeText(String text) {
        return StringUtils.normalize(text);
    }

    public static String sanitize(String text) {
        return StringUtils.normalize(text);
    }

    /**
     * 排序用的键：不分大小写
     */
    public static String toSortKey(StringBuffer name) {
        // Locale.CHINA fixes the lower-casing rules whatever the device locale is.
        return name.toString().toLowerCase(Locale.CHINA);
    }

    public static List<Integer> parseIntList(String ids) {
        return splitIds(ids);
    }

    /**
     * 书签摘要：空白合成一个空格；summary 为 true 时只留前 100 个字
     */
    public static String formatDescription(String text, boolean summary) {
        if (text == null) {
            return "";
        }
        // Each run of whitespace, including line breaks, becomes one space and the ends are
        // trimmed: "a\n\n b " gives "a b".
        String result = text.replaceAll("\\s+", " ").trim();
        if (summary && result.length() > 100) {
            // The 100-character cut is counted after the whitespace is collapsed.
            result = result.substring(0, 100);
        }
        return result;
    }

    public static Typeface loadTypeface(String fontId) {
        return getTypeface(fontId);
    }

    public static Typeface loadTextTypeface(String fontId) {
        return getTypeface(fontId);
    }

    public static Typeface createTypeface(String fontId, boolean bold) {
        return getTypeface(fontId, bold);
    }

    public static Typeface getCustomTypeface(String fontId, boolean bold) {
        return getTypeface(fontId, bold);
    }

    public static String getBookDir() {
        return AppConfig.bookDir;
    }

    public static String getLocalImageUrl(String path) {
        return "file://" + path;
    }

    /**
     * 与今天相差的天数：今天为 0，以后为正，以前为负
     */
    public static int compareDayWithToday(long millis) {
        Calendar day = Calendar.getInstance();
        // Both calendars use the default time zone.
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Both times are moved to midnight before subtracting, so only calendar days count:
        // yesterday at 23:59 gives -1, and any time today gives 0.
        return (int) ((startOfDay(day) - startOfDay(today)) / (24 * 60 * 60 * 1000L));
    }

    private static long startOfDay(Calendar calendar) {
        // Changes the calendar passed in, then returns its time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * "2016-12-01 10:00:00" 或 "2016-12-01" 转成毫秒，认不出时为 0
     */
    public static long dateStringToMillis(String date) {
        // The longer pattern is tried first; a date-only string fails it and matches the second
        // pattern.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // Any failure, including a null date, moves on to the next pattern.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
            } catch (Exception ignored) {
            }
        }
        // 0 when neither pattern parses.
        return 0;
    }

    /**
     * “换一批”：从 total 条里随机选 count 条，尽量避开上一批
     */
    public static int[] generateRandomIndex(int[] last, int total, int count) {
        if (total <= 0 || count <= 0) {
            // A total or count of 0 or below gives null, not an empty array.
            return null;
        }
        // count is capped at total, so every index is picked at most once.
        count = Math.min(count, total);
        List<Integer> fresh = new ArrayList<Integer>();
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < total; i++) {
            boolean wasShown = false;
            if (last != null) {
                // Scans last for each index; entries of last outside 0 to total-1 match nothing.
                for (int index : last) {
                    if (index == i) {
                        wasShown = true;
                        break;
                    }
                }
            }
            (wasShown ? shown : fresh).add(i);
        }
        // The two groups are shuffled separately and the unshown ones go first, so previously
        // shown indexes are picked only when too few new ones remain.
        java.util.Collections.shuffle(fresh);
        java.util.Collections.shuffle(shown);
        fresh.addAll(shown);
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // Total 5, last {0,1,2} and count 3 give 3 and 4 in random order, then one of 0, 1 and
            // 2.
            result[i] = fresh.get(i);
        }
        return result;
    }

    public static int[] getRefreshIndexes(int[] last, int total, int count) {
        return generateRandomIndex(last, total, count);
    }

    /**
     * 要登录才能做的事：已登录时马上做，否则先登录，登录成功后再做
     */
    public static void runAfterCheck(Activity activity, final Runnable task) {
        // Already logged in: the task runs at once on the calling thread.
        if (LoginManager.isLoggedIn()) {
            task.run();
        } else if (activity instanceof ReaderBaseActivity) {
            // Only a ReaderBaseActivity can hold the follow-up task; for any other activity,
            // nothing happens.
            ReaderBaseActivity readerActivity = (ReaderBaseActivity) activity;
            // The callback is registered before the login screen starts, so it is in place when
            // the result comes back.
            readerActivity.setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int result) {
                    // The task runs only for result 1; any other result drops it.
                    if (result == 1) {
                        task.run();
                    }
                }
            });
            LoginManager.startLoginActivity(activity, -1);
        }
    }

    /**
     * 不在主线程时已经是后台，直接做即可
     */
    public static boolean shouldRunAsync() {
        // True on the main thread, where the caller should move the work off the main thread.
        return isMainThread();
    }

    public static void reportError(RuntimeException error, String event) {
        // A null message is logged as "null".
        Logger.e(TAG, event + ": " + error.getMessage());
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf stores a null message as the text "null" in the stat.
        params.put("msg", String.valueOf(error.getMessage()));
        // Sent under the given event name, with the message as its only parameter.
        RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }

    public static Bitmap getBitmap(Context context, int resId) {
        // Decodes at full size; BitmapFactory returns null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return getBitmap(context, resId);
    }

    /**
     * 按目标尺寸抽样解码图片文件，省内存
     */
    public static Bitmap decodeSampled(String path, int width, int height, boolean rgb565) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving still meets both target sizes: 4000x3000 for
        // 1000x750 goes 1, 2, 4 and stops before 8, because 4000/8 = 500 is below 1000, so the
        // decode is 1000x750. A target of 0 or below keeps sample 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // The second pass decodes the pixels with that sample.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        if (rgb565) {
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 模糊：radius 为负时用默认半径
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        // Keeps the source bitmap.
        return gaussBlur(bitmap, radius, false);
    }

    /**
     * 近似高斯模糊（先缩小再做三遍盒式模糊）
     *
     * @param recycle 模糊后回收原图
     */
    public static Bitmap gaussBlur(Bitmap bitmap, int radius, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        if (radius < 0) {
            // A negative radius falls back to 8.
            radius = 8;
        }
        // The blur runs on a quarter-size copy, and the result stays at that size: 400x200 becomes
        // 100x50.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        // createScaledBitmap returns the source itself when the size does not change, for example
        // for a 1x1 bitmap.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three horizontal-then-vertical box passes approximate a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            // The radius shrinks with the image: 8 becomes 2, and anything below 8 becomes 1.
            boxBlur(pixels, width, height, Math.max(1, radius / 4), true);
            boxBlur(pixels, width, height, Math.max(1, radius / 4), false);
        }
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Only a copy made by the scaling is recycled here; the caller's bitmap is not.
        if (small != bitmap) {
            small.recycle();
        }
        if (recycle) {
            // After this the caller must not use the source bitmap.
            bitmap.recycle();
        }
        return result;
    }

    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        // In a horizontal pass each line is a row; in a vertical pass each line is a column.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Averages for a line go into out first, so every window reads only values of that line
        // that are not yet blurred.
        int[] out = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts the pixels actually summed:
                // with r = 2, index 0 averages indexes 0 to 2.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = pixels[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps the alpha byte positive.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                // Each channel is averaged on its own and packed back into ARGB.
                out[i] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
            for (int i = 0; i < length; i++) {
                // Written back only after the whole line is done.
                pixels[horizontal ? line * width + i : i * width + line] = out[i];
            }
        }
    }

    /**
     * dir 里还没有的文件名：重名时在扩展名前加 (1)、(2) ...
     */
    public static String getUniqueFileName(String dir, String name) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // The name splits at its last dot: "a.b.txt" gives base "a.b" and ext ".txt", and a name
        // without a dot gets the number at its end.
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        // Tries (1), (2) and so on until a name is free; there is no upper bound.
        for (int i = 1; ; i++) {
            // If "book.txt" is taken, the first candidate is "book(1).txt".
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }

    /**
     * Unzips the package into the folder, failing with a ZipException when it can't.
     */
    public static void prepareDirectory(String zipPath, String dir) throws IOException {
        // Turns unzip's false into an exception for callers that use try/catch.
        if (!unzip(zipPath, dir)) {
            throw new java.util.zip.ZipException("can't unzip " + zipPath);
        }
    }

    /**
     * 把 zip 解到目录里
     */
    public static boolean unzip(String zipPath, String dir) {
        java.util.zip.ZipInputStream in = null;
        try {
            in = new java.util.zip.ZipInputStream(new FileInputStream(zipPath));
            java.util.zip.ZipEntry entry;
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            File root = new File(dir).getCanonicalFile();
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Entries whose real path is not inside the folder, such as "../x", are skipped,
                // and so is an entry that resolves to the folder itself.
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // A folder entry only creates folders.
                    target.mkdirs();
                    continue;
                }
                // Makes the parent folders for files whose folder entry comes later or is absent.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // in.read returns only the current entry's bytes and stops at its end.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Each entry's file is closed before the next entry is read.
                    out.close();
                }
            }
            // True even when some entries were skipped.
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "unzip " + zipPath + ": " + e);
            // On failure, entries already written stay on disk.
            return false;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static String getDeviceId() {
        // Reads ANDROID_ID from the secure settings.
        return Settings.Secure.getString(ReaderApplication.getApplicationImp().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            // Any failure gives the empty string.
            return "";
        }
    }

    public static String getSecondaryStoragePath() {
        // null when the variable is not set.
        return System.getenv("SECONDARY_STORAGE");
    }

    public static boolean hasSecondaryStorage() {
        String path = getSecondaryStoragePath();
        // True only when the variable is set and not empty.
        return path != null && path.length() > 0;
    }

    public static boolean isSecondaryStorageMounted() {
        String path = getSecondaryStoragePath();
        // Counts as mounted when the path can be read.
        return path != null && new File(path).canRead();
    }

    /**
     * 倒计时：从 from 到 to 还剩 {天, 小时, 分钟, 秒, 毫秒}
     */
    public static class timeHelper {

        public static int[] calcDiff(long from, long to) {
            // A time that has already passed gives all zeros.
            long diff = Math.max(0, to - from);
            // A difference of 90,061,001 ms gives {1, 1, 1, 1, 1}: one day, hour, minute, second
            // and millisecond.
            return new int[]{(int) (diff / 86400000L), (int) (diff / 3600000L % 24), (int) (diff / 60000L % 60),
                    (int) (diff / 1000L % 60), (int) (diff % 1000L)};
        }
    }

    /**
     * 封面角标：按角标类型写字、配底色，类型 0 时不显示
     */
    public static class TagDrawer {

        public static void apply(TextView view, int type) {
            // A null view is ignored.
            if (view == null) {
                return;
            }
            String text = tagText(type);
            if (text == null) {
                // A type without text hides the view and frees its space.
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            GradientDrawable background = new GradientDrawable();
            // Corners have a 2 dp radius.
            background.setCornerRadius(dpToPx(2));
            background.setColor(tagColor(type));
            // A new background is made on each call, so tagged views never share a drawable.
            view.setBackground(background);
        }

        private static String tagText(int type) {
            // Only types 10 to 14 and 16 have a text; 15 and every other type give null.
            switch (type) {
                case 10:
                    return "完本免费";
                case 11:
                    return "限时折扣";
                case 12:
                    return "限免";
                case 13:
                    return "完本";
                case 14:
                    return "包月";
                case 16:
                    return "独家";
                default:
                    return null;
            }
        }

        private static int tagColor(int type) {
            // Types 11 and 12 share one color, 14 has its own, and every other type that has a
            // text uses the default.
            switch (type) {
                case 11:
                case 12:
                    return 0xFFF2544A;
                case 14:
                    return 0xFFE6A532;
                default:
                    return 0xFF3D8BF2;
            }
        }
    }

    /**
     * 漫画角标号换成角标类型：1 限免、2 独家、3 完本、4 包月、5 折扣，其余不显示
     */
    public static int toTagType(int cornerMark) {
        // Corner mark 5 gives type 11, which TagDrawer shows as "限时折扣".
        switch (cornerMark) {
            case 1:
                return 12;
            case 2:
                return 16;
            case 3:
                return 13;
            case 4:
                return 14;
            case 5:
                return 11;
            default:
                return 0;
        }
    }

    /**
     * 角标文字换色，边框同色
     */
    public static void applyTagColor(TextView view, int color) {
        view.setTextColor(color);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(2));
        // The stroke is at least 1 px: at density 0.75, 0.5 dp gives (int)(0.375 + 0.5) = 0, which
        // is raised to 1.
        background.setStroke(Math.max(1, dpToPx(0.5f)), color);
        view.setBackground(background);
    }

    /**
     * The search kind given, or the common book search when there is none.
     */
    public static com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection resolveSearchParamCollection(
            com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection collection) {
        // A new CommonBookSearchParamCollection is made on each call that passes none.
        return collection != null ? collection : new com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection();
    }

    /**
     * Whether a pop-up may open now: the activity is there and not closing (any other context: yes).
     */
    public static boolean canShowPopup(android.content.Context context) {
        if (context instanceof android.app.Activity) {
            // An activity qualifies only while it is not finishing.
            return !((android.app.Activity) context).isFinishing();
        }
        // A null context gives false.
        return context != null;
    }

    /**
     * The settings of the app's web pages: scripts, DOM storage and the cache, pages fit to the
     * screen.
     */
    public static void configureWebSettings(android.content.Context context, android.webkit.WebSettings settings) {
        // Scripts and DOM storage are enabled for the app's pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode scales a page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // LOAD_DEFAULT follows the pages' cache headers.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
    }

    /**
     * Tells the app (in-process, BROADCAST_ACTION_TTS_STATE_CHANGE with "play_state") that read
     * aloud went to this state: 2 playing, 3 paused, 4 resumed, 5 stopped.
     */
    public static void setTtsState(int state) {
        android.content.Intent intent = new android.content.Intent("BROADCAST_ACTION_TTS_STATE_CHANGE");
        intent.putExtra("play_state", state);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        android.support.v4.content.LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }

    /**
     * The tag of an activity level in a book's club; 0 (no tag) below level 1.
     */
    public static int getLevelTagRes(int level) {
        return level > 0 ? R.drawable.fans_activity_level_tag : 0;
    }

    /**
     * The badge of a user's label (0 to 10, AppConfig.userTagIcons); 0 (none) for any other.
     */
    public static int getTagResource(int label) {
        // The bounds check gives 0 for an unknown label instead of throwing.
        return label >= 0 && label < AppConfig.userTagIcons.length ? AppConfig.userTagIcons[label] : 0;
    }

    /**
     * The icon of a title in a fans rank (1 the first place ...); 0 for none.
     */
    public static int getTitleIconRes(int titlePos) {
        return titlePos > 0 ? R.drawable.fans_rank_title_icon : 0;
    }

    /**
     * The level a user's level badge (a level-list) shows: the user's level, 0 for none.
     */
    public static int getLevel(int userLevel) {
        // Negative levels become 0.
        return Math.max(0, userLevel);
    }

    /**
     * Shows the member badge of a month state (1 and 2: a member) in view, and hides it for any
     * other state; at night the badge is dimmed.
     */
    public static void setMonthIcon(int monthState, ImageView view, boolean night) {
        if (monthState == 1 || monthState == 2) {
            view.setImageResource(R.drawable.is_member);
            // Alpha is set on every call, so a reused view is not left dimmed after a night
            // display.
            view.setAlpha(night ? 0.5f : 1f);
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the badge's space.
            view.setVisibility(View.GONE);
        }
    }
}
