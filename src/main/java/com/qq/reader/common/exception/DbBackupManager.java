/*
 * Keeps one copy of the mark database in a fixed backup file and copies it back on request, doing
 * the file work in tasks queued on TaskScheduler. backupDb copies the live database over the
 * backup at most once per 720 minutes, measured against the last backup minute kept by
 * AppConfigGuidProvider. restoreDb deletes the live file and its journal, copies the backup in,
 * and reports the outcome as an event_A185 stat. Restores are counted; once the count reaches 3,
 * the database handler is released and reset instead. Both path helpers ignore their type, so
 * every type maps to the same pair of files.
 */
package com.qq.reader.common.exception;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.AppConfigGuidProvider;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DbBackupManager {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls build
     * only one instance.
     */
    private static DbBackupManager sInstance = null;

    /**
     * Absolute path of the single backup file: the app's external files dir, then
     * AppConfig.bkdRelativeDir, then backup.b. It is evaluated once, when the class loads.
     */
    public final static String backupPath = ReaderApplication.getApplicationImp().getExternalFilesDir(null) +
            "/"
            + AppConfig.bkdRelativeDir + "backup.b";

    /**
     * The application context is captured once, so the singleton holds no activity.
     */
    private Context mContext;

    private DbBackupManager() {
        mContext = ReaderApplication.getApplicationImp();
    }

    public synchronized static DbBackupManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbBackupManager();
        }
        return sInstance;
    }

    /**
     * Resets the stored backup state on the calling thread, then queues the copy. The try covers
     * only these steps, because run executes later on the scheduler.
     */
    public void backupDb(final int type) {
        try {
            AppConfigGuidProvider appConfigGuidProvider = null;
            appConfigGuidProvider.resetBackupState(mContext.getApplicationContext());
            ReaderShortTask task = new ReaderShortTask() {
                public void run() {
                    super.run();
                    Calendar calendar = Calendar.getInstance();
                    // Whole minutes since the epoch; for example, 1,500,000 ms gives 25.
                    int nowMinute = (int) (calendar.getTimeInMillis() / 60000);
                    AppConfigGuidProvider appConfigGuidProvider = null;
                    // Backs up only when more than 720 minutes separate now from the last backup.
                    // Math.abs lets a clock moved backward by more than that trigger a backup too.
                    // For example, with last 1000 and now 1500 the difference is 500, so nothing
                    // happens; with now 1800 it is 800, so the file is copied.
                    if (Math
                            .abs(nowMinute
                                    - appConfigGuidProvider
                                    .getLastBackupMinute(mContext.getApplicationContext())) > 720) {
                        String originPath = getDbPath(type);
                        String dbBackupPath = getBackupPath(type);
                        if (originPath != null && dbBackupPath != null) {
                            File originFile = new File(originPath);
                            // With no source database there is nothing to copy, and the old backup
                            // is kept.
                            if (originFile.exists()) {
                                // 如果备份文件存在，先删除文件
                                File dbFile = new File(dbBackupPath);
                                if (dbFile.exists()) {
                                    // The stale backup is removed first so that the fresh copy
                                    // replaces it.
                                    dbFile.delete();
                                }
                                boolean result = DisplayUtils
                                        .copyFile(originFile, dbFile);
                                // The backup time is saved only on a successful copy, so after a
                                // failed copy the next call tries again instead of waiting 720
                                // minutes.
                                if (result) {
                                    appConfigGuidProvider
                                            .saveBackupTime(mContext.getApplicationContext());
                                }
                            }
                        }
                    }
                }
            };
            TaskScheduler.getInstance().addTask(task);
        } catch (Exception e) {
            // 防御性捕获
        }
    }

    /**
     * Counts the attempt and queues a copy from the backup. After 3 or more counted restores, it
     * instead queues a handler release and state reset and restores nothing.
     */
    public void restoreDb(final int type) {
        try {
            AppConfigGuidProvider appConfigGuidProvider = null;
            if (appConfigGuidProvider.getRestoreCount(mContext.getApplicationContext()) >= 3) {
                //回档次数达到3次
                TaskScheduler.getInstance().addTask(new ReaderDBTask() {
                    public void run() {
                        // Runs on a ReaderDBTask rather than a ReaderShortTask. It releases the
                        // handler before resetting it, then resets the backup state.
                        MarkDbHandler.getInstance().release();
                        MarkDbHandler.reset();
                        AppConfigGuidProvider appConfigGuidProvider = null;
                        appConfigGuidProvider.resetBackupState(mContext.getApplicationContext());
                    }
                });
                return;
            }
            // Incremented before the task runs, so each call counts even if the copy later fails
            // or no backup exists.
            appConfigGuidProvider.incrementRetryCount(mContext.getApplicationContext());
            ReaderShortTask task = new ReaderShortTask() {
                public void run() {
                    super.run();
                    String originPath = getDbPath(type);
                    String dbBackupPath = getBackupPath(type);
                    if (originPath != null && dbBackupPath != null) {
                        File dbFile = new File(dbBackupPath);
                        // Without a backup file, the live database is left untouched.
                        if (dbFile.exists()) {
                            //备份文件存在，执行回档逻辑
                            File originFile = new File(originPath);
                            if (originFile.exists()) {
                                // The live file and its -journal companion are both deleted so the
                                // copied backup is not paired with a rollback journal left over
                                // from the old database.
                                originFile.delete();
                            }
                            File originFileJournal = new File(originFile.getAbsolutePath() + "-journal");
                            if (originFileJournal.exists()) {
                                originFileJournal.delete();
                            }
                            // result[0] is the Boolean success flag and result[1] is the message
                            // reported on failure.
                            Object[] result = DisplayUtils
                                    .copyFileWithResult(dbFile, originFile);
                            Map<String, String> map = new HashMap<String, String>();
                            // origin is "0" on success and "1" on failure; only the failure also
                            // carries msg.
                            if ((Boolean) result[0]) {  //回档成功
                                map.put("origin", "0");
                                RDM.stat("event_A185",
                                        map, ReaderApplication.getApplicationImp());
                            } else {
                                map.put("origin", "1");
                                map.put("msg",String.valueOf(result[1]));
                                RDM.stat("event_A185",
                                        map, ReaderApplication.getApplicationImp());
                            }
                            // Runs after either copy outcome, but only when a backup file existed.
                            MarkDbHandler.reset();
                        }
                    }
                }
            };
            TaskScheduler.getInstance().addTask(task);
        } catch (Exception e) {
            // 防御性捕获
        }
    }

    /**
     * Ignores type: every type shares the one backup file.
     */
    private String getBackupPath(int type) {
        //备份文件总在一个位置。
        return backupPath;
    }

    /**
     * Ignores type: every type maps to AppConfig.defaultMDbPath.
     */
    private String getDbPath(int type) {
        return AppConfig.defaultMDbPath;
    }
}
