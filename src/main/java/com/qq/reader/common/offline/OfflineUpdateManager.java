/*
 * Keeps the local offline resource directory in step with the server through a check-then-download
 * cycle driven by handler messages. Message 90001 starts a version check. If the parsed server
 * version is newer, the parser stores pendingVersion and pendingUrl and posts 90002, which starts
 * the download. A downloaded zip is saved, expanded into a temp directory, swapped in for the live
 * directory and validated, and only then are the new version and check time saved. The two task
 * maps allow one check and one download in flight, and status records progress.
 */
package com.qq.reader.common.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.constant.CommonConstant;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * 离线更新的管理类
 */
public class OfflineUpdateManager {

    public interface OfflineUpdateListener {
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OfflineUpdateManager instance = null;

    /**
     * Application context when built through getInstance, used to read and write the stored
     * version, check time and flags.
     */
    private Context context;
    private OfflineUpdateListener listener;
    /**
     * Each task start uses the current key and then increments it, so every queued task gets a
     * distinct key within one manager.
     */
    private long downloadTid = 0L;
    private long checkTid = 0L;
    /**
     * Holds the in-flight download, if any; a non-empty map makes startDownloadTask do nothing,
     * and each listener path clears it when it finishes.
     */
    private Map<Long, OfflineDownloadTask> downloadTasks = new HashMap<Long, OfflineDownloadTask>(1);
    /**
     * A download retry is posted only while this is below 2, so at most two retries are posted
     * over the manager's life.
     */
    private int downloadRetryCount = 0;
    private int checkRetryCount = 0;
    /**
     * Holds the in-flight version check, under the same one-at-a-time rule as downloadTasks.
     */
    private Map<Long, OfflineCheckVersionTask> checkTasks = new HashMap<Long, OfflineCheckVersionTask>(1);

    /**
     * Set by parseVersionInfo when the server is newer; after a verified install this becomes the
     * local version, and pendingUrl overrides the download task's address.
     */
    private long pendingVersion;
    private String pendingUrl;

    /**
     * 0：未更新，1：解压中，2：更新完成，3：下载完成
     */
    private int status = 0;

    /**
     * Serializes the unpack, directory swap and version save inside the download callback.
     */
    private Object lock = new Object();

    /**
     * 版本信息中的 zipfile 字段
     */
    private String zipFile;

    /**
     * The unsynchronized test skips locking once the instance exists; only the first caller's
     * context is kept, as its application context, and later arguments are ignored.
     */
    public static OfflineUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflineUpdateManager.class) {
                if (instance == null) {
                    instance = new OfflineUpdateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Stores the context exactly as given, unlike getInstance, which passes the application
     * context.
     */
    public OfflineUpdateManager(Context context) {
        this.context = context;
    }

    public void setListener(OfflineUpdateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * The default constructor binds the handler to the looper of the thread that constructs the
     * manager; every message is forwarded to dispatchMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            OfflineUpdateManager.this.dispatchMessage(msg);
        }
    };


    public int getStatus() {
        return status;
    }


    /**
     * A live directory that fails validation, or the one-shot enableAutoUpdate flag, resets the
     * local version to -1 and requests a check at once; otherwise a check is posted only when the
     * last one is over 30 minutes old. Example: a last check at 1,000,000 ms allows a new one only
     * once the clock passes 2,800,000 ms. The reset to -1 makes any server version of 0 or more
     * count as newer.
     */
    @Deprecated
    public void checkOfflineUpdate() {
        if (!isFilesReady()) {
            AppConfig.AppConfigUpdateStore.setLocalVersion(context, -1);
            requestCheck();
        } else if (com.qq.reader.common.config.AppConfig.enableAutoUpdate) {
            MonitorLog.log("update", AppConfig.AppConfigGuidProvider.getGuid(context));
            AppConfig.AppConfigUpdateStore.setLocalVersion(context, -1);
            requestCheck();
            // Cleared after one use, so the forced check runs once per setting of the flag.
            com.qq.reader.common.config.AppConfig.enableAutoUpdate = false;
        } else {
            long lastCheckTime = AppConfig.AppConfigUpdateStore.getLastCheckTime(context);
            // 距上次检查超过 30 分钟才重新检查
            if (lastCheckTime + 1800000L < System.currentTimeMillis()) {
                // Posted directly rather than through requestCheck, so an already queued 90001 is
                // not detected.
                handler.sendEmptyMessage(90001);
            }
        }
    }

    /**
     * Returns false at the first path that fails ChannelChecker.matches with "88", and true when
     * every path passes.
     */
    private boolean isFilesReady() {
        for (String key : getFilePaths()) {
            if (!ChannelChecker.matches(key, "88")) {
                return false;
            }
        }
        return true;
    }


    /**
     * Builds a new list on each call, holding only the live offline directory.
     */
    private ArrayList<String> getFilePaths() {
        ArrayList<String> files = new ArrayList<String>();
        files.add(com.qq.reader.common.config.AppConfig.offlineDir);
        return files;
    }

    /**
     * Example: local 5 with server 5 gives true and no download, while server 6 gives false. A
     * missing version line leaves -1, which is not greater than a reset local version of -1, so no
     * download follows.
     */
    private boolean isLocalVersionAtLeast(long pendingVersion) {
        if (pendingVersion <= AppConfig.AppConfigUpdateStore.getLocalVersion(context)) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the manager like startCheckVersionTask, and a no-op while a download is in
     * the map, so at most one download runs at a time.
     */
    private synchronized void startDownloadTask() {
        if (downloadTasks.isEmpty()) {
            OfflineDownloadTask downloadTask =
                    new OfflineDownloadTask(
                            new ProtocolTaskListener() {

                                @Override
                                public void onSuccess(ReaderProtocolTask task, InputStream in,
                                        long contentLength) {

                                    boolean fileUpdated = false;

                                    // Marks the download as received before the zip is written.
                                    status = 3;
                                    boolean saveOk = saveStreamToFile(in);
                                    if (saveOk) {
                                        synchronized (lock) {
                                            try {
                                                status = 1;
                                                // Fills the temp directory from the saved zip; a
                                                // ZipException or IOException here skips the swap
                                                // and leaves fileUpdated false.
                                                DisplayUtils.prepareDirectory(CommonConstant.offlineZipPath, CommonConstant.offlineTempDir + "/");
                                                File folder = new File(com.qq.reader.common.config.AppConfig.offlineDir);
                                                File todoFolder = new File(CommonConstant.offlineTempDir);
                                                // 旧目录移走后再用新目录替换
                                                if (folder == null || !folder.exists()
                                                        || folder.renameTo(new File(CommonConstant.offlineBackupDir))) {
                                                    // Reached only when the live directory is absent or
                                                    // was moved to the backup path; a failed move keeps
                                                    // the old files live.
                                                    todoFolder.renameTo(new File(com.qq.reader.common.config.AppConfig.offlineDir));
                                                    DisplayUtils
                                                            .deleteFile(new File(
                                                                    CommonConstant.offlineBackupDir));
                                                }
                                                // Checks the result of the swap; a failed check
                                                // deletes the live directory and resets the local
                                                // version to -1, so the next check downloads again.
                                                if (isFilesReady()) {
                                                    fileUpdated = true;
                                                    status = 2;
                                                } else {
                                                    DisplayUtils.deleteFile(new File(
                                                            com.qq.reader.common.config.AppConfig.offlineDir));
                                                    AppConfig.AppConfigUpdateStore
                                                            .setLocalVersion(context, -1);
                                                }

                                            } catch (ZipException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Any failure, including a caught exception, returns
                                                // status to 0, and the map is cleared in every case
                                                // so a retry can start.
                                                if (!fileUpdated) {
                                                    status = 0;
                                                }
                                                downloadTasks.clear();
                                            }
                                            if (fileUpdated) {
                                                // Only after a verified install is the zip removed
                                                // and pendingVersion, the check time and the updated
                                                // flag saved.
                                                File zipFile = new File(CommonConstant.offlineZipPath);
                                                if (zipFile.exists()) {
                                                    zipFile.delete();
                                                }
                                                AppConfig.AppConfigUpdateStore.setLocalVersion(
                                                        context, pendingVersion);
                                                AppConfig.AppConfigUpdateStore.setLastCheckTime(
                                                        context, System.currentTimeMillis());

                                                AppConfig.AppConfigPrefs.setOfflineUpdated(context, true);

                                                status = 2;
                                            }
                                        }
                                    }

                                    // Covers both a failed save and a failed install: it posts
                                    // another 90002 after 3 seconds, reusing pendingUrl, while
                                    // fewer than two retries have been posted.
                                    if (!fileUpdated || !saveOk) {
                                        downloadTasks.clear();
                                        if (downloadRetryCount < 2) {
                                            handler.sendEmptyMessageDelayed(90002, 3000);
                                            downloadRetryCount += 1;
                                        }
                                    }
                                }

                                @Override
                                public void onError(ReaderProtocolTask task, Exception ex) {
                                    // A task failure follows the same retry rule as a failed
                                    // install.
                                    downloadTasks.clear();
                                    if (downloadRetryCount < 2) {
                                        handler.sendEmptyMessageDelayed(90002, 3000);
                                        downloadRetryCount += 1;
                                    }
                                }
                            });
            downloadTask.setTid(downloadTid);
            // A null or empty pendingUrl leaves the task's own address unchanged.
            if (pendingUrl != null && !pendingUrl.equals("")) {
                downloadTask.setUrl(pendingUrl);
            }
            downloadTask.setPriority(1);
            // Registered before scheduling, so a second start arriving meanwhile sees a non-empty
            // map.
            downloadTasks.put(downloadTid, downloadTask);
            downloadTid += 1;
            TaskScheduler.getInstance().addTask(downloadTask);
        }
    }

    private synchronized void startCheckVersionTask() {
        if (checkTasks.isEmpty()) {
            OfflineCheckVersionTask checkVersionTask = new OfflineCheckVersionTask(
                    new ProtocolTaskListener() {
                        @Override
                        public void onSuccess(ReaderProtocolTask task, InputStream in,
                                long contentLength) {
                            // Command 10 routes the body to parseVersionInfo, which may post
                            // 90002; the map is cleared only after parsing returns.
                            dispatchStream(in, 10);
                            checkTasks.clear();
                        }

                        @Override
                        public void onError(ReaderProtocolTask task, Exception ex) {
                            checkTasks.clear();
                            // Retries the check after 3 seconds while fewer than two retries have
                            // been posted.
                            if (checkRetryCount < 2) {
                                handler.sendEmptyMessageDelayed(90001, 3000);
                                checkRetryCount += 1;
                            }
                        }
                    });
            checkVersionTask.setTid(checkTid);
            checkVersionTask.setPriority(1);
            checkTasks.put(checkTid, checkVersionTask);
            checkTid += 1;
            TaskScheduler.getInstance().addTask(checkVersionTask);
        }
    }


    /**
     * 保存下载下来的离线压缩包到指定的文件中
     * @param stream
     */
    private boolean saveStreamToFile(InputStream stream) {
        // Replaces any old zip and copies the stream in 4 KB chunks until read returns -1. It
        // returns true only if the copy, flush and close all complete; on an IOException the
        // partial file is deleted and false is returned.
        String path = CommonConstant.offlineZipPath;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        try {
            // A failed createNewFile is only logged; the FileOutputStream below creates the file
            // if the directory exists, or throws and leads to false.
            if (FileUtils.ensureDirectory(file.getParentFile())) {
                file.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int bytesRead = 0;
        boolean succeed = false;
        int bufferSize = 1024 * 4;
        byte[] buffer = new byte[bufferSize];

        FileOutputStream output = null;

        try {
            output = new FileOutputStream(path);
            do {
                bytesRead = stream.read(buffer, 0, buffer.length);
                if (bytesRead != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } while (bytesRead != -1);
            output.flush();
            output.close();
            succeed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // Closes again on the paths where an exception skipped the close above.
            if (null != output)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return succeed;
    }

    /**
     * 分析从服务器获取的版本号
     * @param stream
     */
    private void parseVersionInfo(InputStream stream) {
        // Reads key:value lines, matching keys case-insensitively and skipping lines without a
        // colon; later lines override earlier ones. Example: "version: 12" and "zipfile:cdn/res/"
        // give latestVersion 12 and pendingUrl "cdn/res/update12.zip".
        String line1, line2,zipFile = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        long latestVersion = -1;
        try {
            while ((line1 = reader.readLine()) != null) {
                if (line1.indexOf(":") < 0) {
                    continue;
                }
                String key = line1.substring(0, line1.indexOf(":"));
                // Everything after the first colon is kept, so values containing colons stay
                // whole; only the version value is trimmed.
                line2 = line1.substring(line1.indexOf(":") + 1, line1.length());

                if (key.equalsIgnoreCase("version")) {
                    latestVersion = Long.valueOf(line2.trim());
                }

                if (key.equalsIgnoreCase("zipfile")) {
                    this.zipFile = line2;
                    zipFile = line2;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // A bad number ends the loop, so later lines are not read and latestVersion keeps its
            // earlier value, or -1 if none was parsed.
            e.printStackTrace();
        }

        // A download is posted only when a newer version and a zipfile line were both found.
        if (!isLocalVersionAtLeast(latestVersion) && zipFile != null) {
            pendingVersion = latestVersion;
            pendingUrl = zipFile + "update" + latestVersion + ".zip";
            handler.sendEmptyMessage(90002);
        }
    }

    /**
     * 其他信息的预留
     * @param in
     */
    private void parseExtraInfo(InputStream in) {

    }

    /**
     * 根据命令调用对应的命令
     * @param stream
     * @param command
     */
    private void dispatchStream(InputStream stream, int command) {
        // Command 10 parses version info and 11 goes to parseExtraInfo; other values do nothing.
        switch (command) {
            case 10:
                parseVersionInfo(stream);
                break;
            case 11:
                parseExtraInfo(stream);
            default:
        }
    }

    private void requestCheck() {
        // Coalesces requests: a check is posted only if no 90001 is already queued on the handler.
        if (!handler
                .hasMessages(90001)) {
            handler.sendEmptyMessage(90001);
        }
    }
        private void dispatchMessage(android.os.Message msg) {
            // 90001 starts a check and 90002 a download, while 90006 goes through requestCheck, so
            // it never queues a second 90001.
            switch (msg.what) {
                case 90001:
                    startCheckVersionTask();
                    break;
                case 90002:
                    startDownloadTask();
                    break;
                case 90006:
                    requestCheck();
                    break;
                default:
            }
        }
    }
