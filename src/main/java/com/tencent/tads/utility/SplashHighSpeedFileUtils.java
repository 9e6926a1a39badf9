/*
 * Keeps splash settings in small files under the app's files directory so they can be read
 * cheaply, each one backed by a static field that is filled on first read and reused afterwards.
 * Boolean flags live in the YG folder, and the getters read them back only by whether the named
 * file exists. The round number, the last play times and the cached ad bytes live in the DATA
 * folder as text or raw bytes. Setters update the field at once and hand the disk write to
 * PriorityExecutor, so a later read in the same process is served from memory. When no context is
 * set, most getters fall back to SplashConfigProvider or AdCoreConfig.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.service.SplashConfigProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SplashHighSpeedFileUtils {

    /**
     * Relative to Context.getFilesDir(). It holds the boolean flag files and SPC, and it is the
     * only folder that removeAllYGConfiguration empties.
     */
    final static String ygCacheDir = "tad_cache" + File.separator + "splash" + File.separator + "YG";
    /**
     * Relative to Context.getFilesDir(). It holds OCD, SPR and the two play-time files, and it is
     * package-private because WriteTadCacheSplashTask builds its output path from it.
     */
    final static String dataCacheDir = "tad_cache" + File.separator + "splash" + File.separator + "DATA";

    /*
             数据存储文件名
      */
    private static final String ISC = "ISC";
    /*  TadCAche缓存文件 */
    private static final String OCD = "OCD";
    /* 上一次非空订单播放时间 */
    private static final String SLNEOPT = "SLNEOPT";
    /* 上一次空订单播放时间 */
    private static final String SLEOPT = "SLEOPT";
    /* splashRound */
    private static final String SPR = "SPR";
    private static final String SPC = "SPC";

    // flags 以布尔型存的flag存对应的flag名字
    private static final String USF = "USF";
    /**
     * Each of these names is a file in the YG folder, and the getters test whether that file
     * exists, never what it contains.
     */
    private static final String UXWV = "UXWV";
    private static final String UTVV = "UTVV";
    private static final String NSRP = "NSRP";
    private static final String NSTJ = "NSTJ";


    /**
     * -1 means not loaded yet. readSplashRound goes to disk while the value is below zero, so a
     * negative number stored in the file is read again on every call.
     */
    private static int splashRound = -1;
    /**
     * Both play times use -1 to mean not loaded. A getter that finds no file leaves -1 in place
     * and checks the file again on its next call.
     */
    private static long lastNoneEmptyOrderPlayTime = -1;
    private static long lastEmptyOrderPlayTime = -1;
    /**
     * For every Boolean cache field here, null means not yet loaded. Once set, the getter returns
     * it without touching disk until removeAllYGConfiguration resets it to null.
     */
    private static Boolean splashClose = null;

    /*
    内存变量
     */
    private static volatile Boolean useSharedCreativeFolder = null;

    /**
     * Holds the parsed SPC line, which is either exactly three entries (strategy, interval, md5
     * mark) or null. It is shared by the three config getters, so one successful read serves all
     * of them.
     */
    private static String[] fastConfigCache = null;
    // 播放策略
    private static String splashPlayStrategy = null;
    // splash 间隔时间
    private static String splashPlayInterval = null;
    // 是否需要检查splash md5
    private static volatile Boolean needCheckSplashMd5 = null;

    /**
     * Like the volatile flags above, these are null until their getter or setter runs.
     */
    private static Boolean useX5 = null;
    private static Boolean useTextureVideoView = null;
    private static Boolean useSharpP = null;
    private static volatile Boolean useSharpPToJpeg = null;

    /**
     * Clears the in-memory config and flags, then deletes each plain file directly inside the YG
     * folder. splashRound, the play times and everything in the DATA folder are left untouched.
     * With no context only memory is cleared, and subfolders are not removed.
     */
    public static void removeAllYGConfiguration() {
        SLog.d("SplashHighSpeedFileUtils", "removeAllYGConfiguration");

        fastConfigCache = null;
        splashClose = null;
        splashPlayStrategy = null;
        splashPlayInterval = null;
        needCheckSplashMd5 = null;

        useSharedCreativeFolder = null;
        useX5 = null;
        useTextureVideoView = null;
        useSharpP = null;
        useSharpPToJpeg = null;

        Context context = TadUtil.CONTEXT;
        if (context != null) {
            String cacheDir = context.getFilesDir().getPath() + File.separator + ygCacheDir + File.separator;
            File dirFile = new File(cacheDir);
            if (dirFile != null) {
                File[] ygFiles = dirFile.listFiles();
                if (ygFiles != null && ygFiles.length > 0) {
                    for (File file : ygFiles) {
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * The field is set before the background write is queued, so isSplashClose sees the new value
     * at once even if the file has not changed yet.
     */
    public static void setSplashClose(boolean close) {
        splashClose = close;
        // file flag 为 ISC；
        saveFlag(close, ISC, true);
    }

    /**
     * Closed is decided by whether the ISC file exists, and its contents are never read. Whichever
     * answer is found, including the provider fallback, is cached for the rest of the process.
     */
    public static boolean isSplashClose() {
        if (splashClose == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null && context.getFilesDir() != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, ISC);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    splashClose = true;
                } else {
                    splashClose = false;
                }
                SLog.d("SplashHighSpeedFileUtils", "isSplashClose, judge by file, " + splashClose);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "isSplashClose, context is null, read from YG config file.");
                splashClose = SplashConfigProvider.getInstance().isSplashClose();
            }
        }

        return splashClose;
    }

    /**
     * Null or empty input is ignored. The write runs on the executor, so a readTadCacheSplashByte
     * call made right after may still return the previous bytes.
     */
    public static void writeTadCacheSplash(byte[] ad) {
        Context context = TadUtil.CONTEXT;
        if (context != null && ad != null && ad.length > 0) {
            PriorityExecutor.getInstance().getExecutor().execute(new WriteTadCacheSplashTask(context, ad));
        }
    }

    /**
     * Returns the OCD file as bytes, with the buffer sized from available(). A missing file or any
     * I/O error is logged and yields null, and so does a missing context.
     */
    public static byte[] readTadCacheSplashByte() {
        Context context = TadUtil.CONTEXT;;
        if (context != null && context.getFilesDir() != null) {
            String path = context.getFilesDir().getPath() + File.separator + dataCacheDir + File.separator;
            path = path + OCD;

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                int lenght = fis.available();
                byte[] buffer = new byte[lenght];
                fis.read(buffer);
                return buffer;
            } catch (Exception e) {
                SLog.e("SplashHighSpeedFileUtils", "readTadCacheSplashByte error.", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Throwable th) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Loads the round once from the first line of SPR. If the file is missing, unreadable or not a
     * number, a random value from 0 to 9999 is used instead. An empty file counts as not a number,
     * because readLine returns null and parsing fails. The random value is cached but never
     * written back.
     */
    public static int readSplashRound() {
        if (splashRound < 0) {
            Context context = TadUtil.CONTEXT;
            if (context != null && context.getFilesDir() != null) {
                String splashRoundFilePath = context.getFilesDir().getAbsolutePath() + File.separator + dataCacheDir;
                File splashRoundFile = new File(splashRoundFilePath, SPR);
                if (splashRoundFile.exists() && splashRoundFile.isFile()) {
                    BufferedReader bis = null;
                    try {
                        bis = new BufferedReader(new InputStreamReader(new FileInputStream(splashRoundFile)));
                        splashRound = Integer.valueOf(bis.readLine());
                        SLog.d("SplashHighSpeedFileUtils", "readSplashRound from file, splashRound: " + splashRound);
                    } catch (Exception e) {
                        SLog.e("SplashHighSpeedFileUtils", "readSplashRound error.", e);
                        splashRound = (int) (Math.random() * 10000);
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (Throwable th) {
                            }
                        }
                    }
                } else {
                    SLog.d("SplashHighSpeedFileUtils", "readSplashRound file not exist.");
                    splashRound = (int) (Math.random() * 10000);
                }
            } else {
                SLog.d("SplashHighSpeedFileUtils", "readSplashRound context is null.");
                splashRound = (int) (Math.random() * 10000);
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "readSplashRound, splashRound: " + splashRound);
        return splashRound;
    }

    /**
     * Updates the cache immediately and persists the value in the background through
     * SplashRoundWriter. With no context, the value lives only in memory for this process.
     */
    public static void setSplashRound(final int round) {
        splashRound = round;
        Context context = TadUtil.CONTEXT;
        if (context != null) {
            PriorityExecutor.getInstance().getExecutor().execute(new SplashRoundWriter(context, round));
        }
    }

    /**
     * Reads only the first line of SPC and passes it to parseSplashConfig. The result is null when
     * the context or file is missing, when reading fails, or when the line does not split into
     * three parts.
     */
    private static String[] readSplashConfig() {
        // 读取splash策略
        String[] result = null;
        Context context = TadUtil.CONTEXT;
        if (context != null) {
            String splashConfigFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
            File splashConfigFile = new File(splashConfigFilePath, SPC);
            if (splashConfigFile.exists() && splashConfigFile.isFile()) {
                BufferedReader bis = null;
                String configStr = null;
                try {
                    bis = new BufferedReader(new InputStreamReader(new FileInputStream(splashConfigFile)));
                    configStr = bis.readLine();
                    SLog.d("SplashHighSpeedFileUtils", "readSplashConfig from file, configStr: " + configStr);
                    result = parseSplashConfig(configStr);
                } catch (Exception e) {
                    SLog.e("SplashHighSpeedFileUtils", "readSplashConfig read error.", e);
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        }

        return result;
    }

    // 格式：策略#间隔#md5标记，须恰好三段
    private static String[] parseSplashConfig(String configStr) {
        // TextUtils.isEmpty treats null and "" alike, so both return null without any split.
        if (!TextUtils.isEmpty(configStr)) {
            String[] configArray = configStr.split("#");
            if (configArray != null && configArray.length == 3) {
                return configArray;
            }
        }

        return null;
    }

    /**
     * Joins the values as strategy#interval#flag; for example, ("2", "300", true) gives "2#300#1".
     * The string is parsed again, so a value that contains '#' makes four or more parts:
     * fastConfigCache becomes null and nothing is written. A null strategy becomes the text
     * "null". Fields already derived from the old config, such as splashPlayStrategy, are not
     * updated here.
     */
    public static void saveSplashConfig(String splashPlayStrategy, String splashPlayInterval, boolean needCheckSplashMd5) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(splashPlayStrategy).append("#").append(splashPlayInterval).append("#").append(needCheckSplashMd5 ? "1" : "0");
        String configStr = buffer.toString();
        fastConfigCache = parseSplashConfig(configStr);
        if (fastConfigCache != null) {
            Context context = TadUtil.CONTEXT;
            if (context != null && configStr != null) {
                PriorityExecutor.getInstance().getExecutor().execute(new SplashConfigWriter(context, configStr));
            }
        }
    }

    /**
     * Checks three sources in turn: the cached field, the shared SPC parse, then
     * SplashConfigProvider. The field keeps whichever answer comes first, so a later
     * saveSplashConfig does not change what this returns until removeAllYGConfiguration clears it.
     */
    public static String getSplashPlayInterval() {
        if (splashPlayInterval == null) {
            if (fastConfigCache == null) {
                fastConfigCache = readSplashConfig();
            }

            if (fastConfigCache == null) {
                splashPlayInterval = SplashConfigProvider.getInstance().getSplashPlayInterval();
            } else {
                try {
                    // Index 1 is the middle segment of strategy#interval#flag.
                    splashPlayInterval = fastConfigCache[1];
                    SLog.d("SplashHighSpeedFileUtils", "getSplashPlayInterval, read from fast file success.");
                } catch (Throwable th) {
                    splashPlayInterval = SplashConfigProvider.getInstance().getSplashPlayInterval();
                }
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "getSplashPlayInterval, mSplashPlayInterval: " + splashPlayInterval);
        return splashPlayInterval;
    }

    /**
     * Uses the same lookup order and caching as getSplashPlayInterval, taking index 0 of the
     * parsed line.
     */
    public static String getSplashPlayStrategy() {
        if (splashPlayStrategy == null) {
            if (fastConfigCache == null) {
                fastConfigCache = readSplashConfig();
            }

            if (fastConfigCache == null) {
                splashPlayStrategy = SplashConfigProvider.getInstance().getSplashPlayStrategy();
            } else {
                try {
                    splashPlayStrategy = fastConfigCache[0];
                    SLog.d("SplashHighSpeedFileUtils", "getSplashPlayStrategy, read from fast file success.");
                } catch (Throwable th) {
                    splashPlayStrategy = SplashConfigProvider.getInstance().getSplashPlayStrategy();
                }
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "getSplashPlayStrategy, mSplashPlayStrategy: " + splashPlayStrategy);
        return splashPlayStrategy;
    }

    public static boolean needCheckSplashMd5() {
        if (needCheckSplashMd5 == null) {
            if (fastConfigCache == null) {
                fastConfigCache = readSplashConfig();
            }

            if (fastConfigCache == null) {
                needCheckSplashMd5 = SplashConfigProvider.getInstance().needCheckSplashMd5();
            } else {
                try {
                    // Any third segment other than exactly "1" reads as false, so "0", "true" or "
                    // 1" all mean no check.
                    needCheckSplashMd5 = "1".equals(fastConfigCache[2]); // 1为需要，0为不需要
                    SLog.d("SplashHighSpeedFileUtils", "needCheckSplashMd5, read from fast file success.");
                } catch (Throwable th) {
                    needCheckSplashMd5 = SplashConfigProvider.getInstance().needCheckSplashMd5();
                }
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "needCheckSplashMd5, needCheckSplashMd5: " + needCheckSplashMd5);
        // Unboxing throws only if the field is still null. In that case the catch asks
        // SplashConfigProvider directly and does not cache the answer.
        try {
            return needCheckSplashMd5;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "needCheckSplashMd5 error, ret from SplashConfig.", th);
            return SplashConfigProvider.getInstance().needCheckSplashMd5();
        }
    }

    /**
     * Zero or negative times are ignored entirely. The empty flag picks both the field and the
     * file name (SLEOPT or SLNEOPT), and the file write is queued on the executor.
     */
    public static void setLastOrderPlayTime(boolean isEmptyOrder, long playTime) {
        if (playTime > 0) {
            String sp = "";
            if (isEmptyOrder) {
                lastEmptyOrderPlayTime = playTime;
                sp = SLEOPT;
            } else {
                lastNoneEmptyOrderPlayTime = playTime;
                sp = SLNEOPT;
            }

            Context context = TadUtil.CONTEXT;
            if (context != null) {
                PriorityExecutor.getInstance().getExecutor().execute(new LastOrderPlayTimeWriter(context, sp, playTime));
            }
        }
    }

    /**
     * Reads the first line of SLNEOPT as a long the first time it is needed. A missing file or bad
     * content leaves -1, so a negative result means nothing was recorded or readable.
     */
    public static long getLastNoneEmptyOrderPlayTime() {
        if (lastNoneEmptyOrderPlayTime < 0) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String lastNoneEmptyOrderPlayTimeFilePath = context.getFilesDir().getAbsolutePath() + File.separator + dataCacheDir;
                File lastNoneEmptyOrderPlayTimeFile = new File(lastNoneEmptyOrderPlayTimeFilePath, SLNEOPT);
                if (lastNoneEmptyOrderPlayTimeFile.exists() && lastNoneEmptyOrderPlayTimeFile.isFile()) {
                    BufferedReader bis = null;
                    try {
                        bis = new BufferedReader(new InputStreamReader(new FileInputStream(lastNoneEmptyOrderPlayTimeFile)));
                        lastNoneEmptyOrderPlayTime = Long.valueOf(bis.readLine());
                        SLog.d("SplashHighSpeedFileUtils", "getLastNoneEmptyOrderPlayTime from file, mLastNoneEmptyOrderPlayTime: " + lastNoneEmptyOrderPlayTime);
                    } catch (Exception e) {
                        SLog.e("SplashHighSpeedFileUtils", "getLastNoneEmptyOrderPlayTime error.", e);
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "getLastNoneEmptyOrderPlayTime, mLastNoneEmptyOrderPlayTime: " + lastNoneEmptyOrderPlayTime);
        return lastNoneEmptyOrderPlayTime;
    }

    /**
     * Works the same way as getLastNoneEmptyOrderPlayTime but for the SLEOPT file, and likewise
     * returns -1 when nothing is found.
     */
    public static long getLastEmptyOrderPlayTime() {
        if (lastEmptyOrderPlayTime < 0) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String lastEmptyOrderPlayTimeFilePath = context.getFilesDir().getAbsolutePath() + File.separator + dataCacheDir;
                File lastEmptyOrderPlayTimeFile = new File(lastEmptyOrderPlayTimeFilePath, SLEOPT);
                if (lastEmptyOrderPlayTimeFile.exists() && lastEmptyOrderPlayTimeFile.isFile()) {
                    BufferedReader bis = null;
                    try {
                        bis = new BufferedReader(new InputStreamReader(new FileInputStream(lastEmptyOrderPlayTimeFile)));
                        lastEmptyOrderPlayTime = Long.valueOf(bis.readLine());
                        SLog.d("SplashHighSpeedFileUtils", "getLastEmptyOrderPlayTime from file, mLastEmptyOrderPlayTime: " + lastEmptyOrderPlayTime);
                    } catch (Exception e) {
                        SLog.e("SplashHighSpeedFileUtils", "getLastEmptyOrderPlayTime error.", e);
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
            }
        }

        SLog.d("SplashHighSpeedFileUtils", "getLastEmptyOrderPlayTime, mLastEmptyOrderPlayTime: " + lastEmptyOrderPlayTime);
        return lastEmptyOrderPlayTime;
    }

    /**
     * Passes false as the third saveFlag argument, unlike every other flag setter in this class.
     */
    public static void setUseSharedCreativeFolder(boolean flag) {
        useSharedCreativeFolder = flag;
        saveFlag(flag, USF, false);
    }

    /**
     * Unlike the other flags, a present USF file means false and a missing one means true, so with
     * no file at all this returns true.
     */
    public static boolean useSharedCreativeFolder() {
        if (useSharedCreativeFolder == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, USF);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    useSharedCreativeFolder = false; // 存在，判否；不存在，判是
                } else {
                    useSharedCreativeFolder = true;
                }
                SLog.d("SplashHighSpeedFileUtils", "useSharedCreativeFolder, judge by file, " + useSharedCreativeFolder);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "useSharedCreativeFolder, context is null, read from YG config file.");
                useSharedCreativeFolder = SplashConfigProvider.getInstance().useSharedCreativeFolder();
            }
        }

        try {
            return useSharedCreativeFolder;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "useSharedCreativeFolder error, ret from SplashConfig.", th);
            return SplashConfigProvider.getInstance().useSharedCreativeFolder();
        }
    }

    /**
     * Stores under the UXWV file name, which is the name useX5 reads back.
     */
    public static void setUseX5(boolean flag) {
        useX5 = flag;
        saveFlag(flag, UXWV, true);
    }

    /**
     * With no context this falls back to AdCoreConfig instead of SplashConfigProvider, and its
     * catch does the same.
     */
    public static boolean useX5() {
        if (useX5 == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, UXWV);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    useX5 = true; // 存在，判是；不存在，判否
                } else {
                    useX5 = false;
                }
                SLog.d("SplashHighSpeedFileUtils", "useX5, judge by file, " + useX5);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "useX5, context is null, read from YG config file.");
                useX5 = AdCoreConfig.getInstance().useX5();
            }
        }

        try {
            return useX5;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "useX5 error, ret from AdCoreConfig.", th);
            return AdCoreConfig.getInstance().useX5();
        }
    }

    public static void setUseTextureVideoView(boolean flag) {
        useTextureVideoView = flag;
        saveFlag(flag, UTVV, true);
    }

    /**
     * A present file means true and a missing one means false. With no context, the provider's
     * value is cached instead.
     */
    public static boolean useTextureVideoView() {
        if (useTextureVideoView == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, UTVV);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    useTextureVideoView = true;
                } else {
                    useTextureVideoView = false;
                }
                SLog.d("SplashHighSpeedFileUtils", "useTextureVideoView, judge by file, " + useTextureVideoView);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "useTextureVideoView, context is null, read from YG config file.");
                useTextureVideoView = SplashConfigProvider.getInstance().useTextureVideoView();
            }
        }

        try {
            return useTextureVideoView;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "useTextureVideoView error, ret from SplashConfig.", th);
            return SplashConfigProvider.getInstance().useTextureVideoView();
        }
    }

    public static void setUseSharpP(boolean flag) {
        useSharpP = flag;
        saveFlag(flag, NSRP, true);
    }

    /**
     * Backed by the NSRP file: a present file means true.
     */
    public static boolean useSharpP() {
        if (useSharpP == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, NSRP);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    useSharpP = true;
                } else {
                    useSharpP = false;
                }
                SLog.d("SplashHighSpeedFileUtils", "useSharpP, judge by file, " + useSharpP);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "useSharpP, context is null, read from YG config file.");
                useSharpP = SplashConfigProvider.getInstance().useSharpP();
            }
        }

        try {
            return useSharpP;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "useSharpP error, ret from SplashConfig.", th);
            return SplashConfigProvider.getInstance().useSharpP();
        }
    }

    /**
     * An empty name or a missing context skips the write silently, even though the setter has
     * already changed the in-memory field. BooleanFileWriter performs the write itself and decides
     * how the third argument is used.
     */
    private static void saveFlag(final boolean flag, final String flagName, final boolean sharp) {
        if (!TextUtils.isEmpty(flagName)) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                PriorityExecutor.getInstance().getExecutor().execute(new BooleanFileWriter(context, flagName, sharp, flag));
            }
        }
    }

    public static void setUseSharpPToJpeg(boolean flag) {
        useSharpPToJpeg = flag;
        saveFlag(flag, NSTJ, true);
    }

    /**
     * A present NSTJ file means true.
     */
    public static boolean useSharpPToJpeg() {
        if (useSharpPToJpeg == null) {
            Context context = TadUtil.CONTEXT;
            if (context != null) {
                String isSplashCloseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + ygCacheDir;
                File isSplashCloseFile = new File(isSplashCloseFilePath, NSTJ);
                if (isSplashCloseFile.exists() && isSplashCloseFile.isFile()) {
                    useSharpPToJpeg = true;
                } else {
                    useSharpPToJpeg = false;
                }
                SLog.d("SplashHighSpeedFileUtils", "useSharpPToJpeg, judge by file, " + useSharpPToJpeg);
            } else {
                SLog.d("SplashHighSpeedFileUtils", "useSharpPToJpeg, context is null, read from YG config file.");
                // The provider gives a numeric switch here. Any value above zero counts as on, and
                // zero or negative values count as off.
                useSharpPToJpeg = SplashConfigProvider.getInstance().getSharpPToJpegSwitch() > 0;
            }
        }

        try {
            return useSharpPToJpeg;
        } catch (Throwable th) {
            SLog.e("SplashHighSpeedFileUtils", "useSharpPToJpeg error, ret from SplashConfig.", th);
            return SplashConfigProvider.getInstance().getSharpPToJpegSwitch() > 0;
        }
    }
}
