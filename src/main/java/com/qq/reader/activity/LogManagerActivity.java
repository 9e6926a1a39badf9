/*
 * Lets the user pick one day of stored xlog files and upload them. onCreate wires the views and
 * starts a background scan of AppConfig.xlogDir. The sorted list comes back to the UI thread as
 * handler message 13, which selects the latest day and enables the date picker. Upload first asks
 * the server for permission, then runs an IO task that copies the chosen day's files plus the stat
 * and user-info files into a per-uin folder, zips it and posts the zip with an upload task. Each
 * outcome comes back as message 14 to 17, which dismisses the progress dialog and updates the
 * screen.
 */
package com.qq.reader.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.common.readertask.ordinal.UploadCallback;
import com.qq.reader.common.readertask.protocol.ReaderXlogPermissionTask;
import com.qq.reader.common.readertask.protocol.ReaderXlogUploadTask;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.utils.ZipUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LogManagerActivity extends ReaderBaseActivity {
    /**
     * Assigned on the UI thread when message 13 is handled; bindLogList and pickDate work from the
     * list passed to them.
     */
    private List<LogFile> allLogs;
    /**
     * Becomes true only after message 13 is handled; until then the upload button only shows a
     * please-wait toast.
     */
    private boolean logsLoaded;
    /**
     * Parses the trailing yyyyMMdd part of a file name to local midnight; these timestamps must
     * equal the ones pickDate builds, since filterLogsByDate matches by equality.
     */
    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private View uploadContainer;

    private View chooseDateButton;
    private TextView dateText;

    private View uploadButton;
    private View qqNumContainer;
    private EditText qqNumInput;

    private View uploadSuccessView;

    /**
     * Logs of the currently chosen day; null or empty when no day matches, which blocks upload.
     * checkUploadPermission reads it again when the permission reply arrives.
     */
    private List<LogFile> selectedLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logmanager_layout);
        // initViews runs first because the result of loadLogFiles is bound to the views found
        // there.
        initViews();
        loadLogFiles();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.profile_header_title)).setText("日志上传");

        uploadContainer = findViewById(R.id.upload_container);

        chooseDateButton = findViewById(R.id.choose_date);
        dateText = (TextView) findViewById(R.id.date);

        uploadButton = findViewById(R.id.upload);
        qqNumContainer = findViewById(R.id.qqnum_container);
        qqNumInput = (EditText) findViewById(R.id.qqnum);

        uploadSuccessView = findViewById(R.id.upload_success);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every branch below sets this to true, so each click is reported to StatProxy.
                boolean toastDown = false;
                if (!logsLoaded) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "正在加载，请稍后重试",
                            0).show();
                    toastDown = true;
                } else if (selectedLogs == null || selectedLogs.size() == 0) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "所选日期无日志",
                            0).show();
                    toastDown = true;
                } else {
                    // Trimmed, so input made only of spaces counts as empty and gets the prompt
                    // toast.
                    String qqnum = qqNumInput.getText().toString().trim();
                    if (TextUtils.isEmpty(qqnum)) {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "请输入联系QQ号",
                                0).show();
                        toastDown = true;
                    } else {
                        // The progress dialog and the result toasts are driven from here through
                        // the handler messages.
                        checkUploadPermission(qqnum);

                        toastDown = true;
                    }
                }

                if(toastDown){
                    StatProxy.onClick(v);
                }
            }
        });


        //返回按钮
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();

                StatProxy.onClick(v);
            }
        };
        findViewById(R.id.profile_header_left_back).setOnClickListener(onClickListener);
        // Tapping the success view closes the screen, the same as the back button.
        uploadSuccessView.setOnClickListener(onClickListener);

        // Prefills the contact field with the logged-in user id; the user can still edit it before
        // uploading.
        if(LoginManager.isLoggedIn()){
            String qqNum = LoginManager.getLoginState().getUserId();

            qqNumInput.setText(qqNum);
        }
    }

    private void loadLogFiles() {
        TaskScheduler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();

                // Flushes the xlog appender so pending entries reach the files before they are
                // listed.
                Log.appenderFlush(true);

                List<LogFile> logs = new ArrayList<>();

                File xlogDir = new File(AppConfig.xlogDir);
                // A missing directory or an empty or null listing yields an empty list, which
                // bindLogList shows as "-" with upload disabled.
                if (xlogDir.exists()) {
                    File[] files = xlogDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            // Files whose names do not parse come back null and are skipped.
                            LogFile logfile = parseLogFile(files[i]);
                            if (logfile != null) {
                                logs.add(logfile);
                            }
                        }
                    }
                }

                // The order matters downstream: bindLogList takes the last entry as the default
                // day, and pickDate uses the first and last entries as picker bounds.
                Collections.sort(logs, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareLogFiles((LogFile) lhs, (LogFile) rhs);
                    }

                    // oldest first: the first entry is the earliest date, the last the latest
                    public int compareLogFiles(LogFile o1, LogFile o2) {
                        return Long.compare(o1.timestamp, o2.timestamp);
                    }
                });

                // The list is handed to the UI thread, because views are only touched in
                // handleMessageImp.
                Message msg = mHandler.obtainMessage(13);
                msg.obj = logs;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a LogFile from a name of the form prefix_yyyyMMdd.xlog: the suffix is stripped, the
     * name is split on underscores and the last piece is parsed as the date. Returns null for any
     * other extension or an unparsable date. timestamp is local midnight of that day, and date is
     * the same day written as yyyy.MM.dd.
     */
    private LogFile parseLogFile(File xlogFile) {
        LogFile result = null;
        String filePath = xlogFile.getName();
        String date;
        try {
            if (!filePath.endsWith(".xlog")) {
                return result;
            }
            // A name without underscores gives a one-element array, so the whole base name is
            // parsed as the date.
            String[] files = filePath.replace(".xlog", "").split("_");
            date = files[files.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        long timestamp = 0;
        String fileDate = "";
        try {
            Date fd = fileDateFormat.parse(date);
            timestamp = fd.getTime();
            // The display form differs from the file form: the yyyyMMdd piece is shown as
            // yyyy.MM.dd.
            fileDate = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(timestamp));
        } catch (Throwable e) {
            e.printStackTrace();
            return result;
        }
        result = new LogFile();
        result.path = xlogFile.getAbsolutePath();
        result.date = fileDate;
        result.timestamp = timestamp;
        return result;
    }

    /**
     * Consumes the back key while the upload progress dialog is up, so the dialog cannot be
     * dismissed before a handler message calls progressCancel.
     */
    @Override
    public void showPorgress(String msg) {
        super.showPorgress(msg);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        result = true;
                        break;
                }
                return result;
            }
        });

    }

    /**
     * Asks the server whether this uin may upload. If the reply parses and needUpload is 1 through
     * 8, packaging starts with selectedLogs as it stands when the reply arrives. Any other value
     * posts 17, and a parse error or connection error posts 16. The progress dialog shown here
     * stays up until one of those messages is handled.
     */
    public void checkUploadPermission(final String uin) {

        showPorgress("正在上传，请稍候…");

        ReaderXlogPermissionTask task = new ReaderXlogPermissionTask(uin, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String msg, long oldVerByServerWhnException) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // optInt yields 0 for a missing key, so a reply without needUpload leads to
                    // message 17.
                    int needUpload = jsonObject.optInt("needUpload");
                    if (needUpload > 0 && needUpload <= 8) {
                        packageAndUpload(uin, selectedLogs);
                    } else {
                        mHandler.sendEmptyMessage(17);
                    }
                } catch (Exception e) {
                    Log.w("LogManagerActivity", e.getMessage());
                    mHandler.sendEmptyMessage(16);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                mHandler.sendEmptyMessage(16);
            }

        });
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Runs on an IO task. It rebuilds logDir/android_<uin>/ from scratch and deletes any old zip
     * of the same name. It then copies the chosen logs, the stat file and the user-info file into
     * the folder, zips the folder and queues the upload. Any exception while copying or zipping
     * removes the partial output and posts 14.
     */
    private void packageAndUpload(final String uin, final List<LogFile> selectedLogs) {
        TaskScheduler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                File folder = new File(AppConfig.logDir + "android_" + uin + "/");
                File zip = new File(AppConfig.logDir + "android_" + uin + ".zip");
                // Clearing the folder first keeps files from an earlier upload or another day out
                // of the new zip.
                if (folder.exists()) {
                    FileUtils.deleteDirectory(folder, true);
                }
                folder.mkdirs();
                if (zip.exists()) {
                    zip.delete();
                }
                try {
                    for (int i = 0; i < selectedLogs.size(); i++) {
                        LogFile log = selectedLogs.get(i);
                        File src = new File(log.path);
                        FileUtils.copyFile(log.path, folder.getAbsolutePath() + File.separator + src.getName());
                    }
                    //copy stat
                    File stat = new File(CommStat.statFilePath);

                    FileUtils.copyFile(stat.getAbsolutePath(), folder.getAbsolutePath()
                            + File.separator + stat.getName());

                    File userInfo=new File(LoginHelper2.userInfoFilePath);
                    FileUtils.copyFile(userInfo.getAbsolutePath(), folder.getAbsolutePath()
                            + File.separator + userInfo.getName());

                    ZipUtils.zipFile(folder, zip);
                } catch (Exception e) {
                    try {
                        FileUtils.deleteDirectory(folder, false);
                        if (zip.exists()) {
                            zip.delete();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //提示
                    mHandler.sendEmptyMessage(14);
                    return;
                }
                UploadBean upload = new UploadBean();
                upload.setFileName(zip.getName());
                upload.setFilePath(zip.getAbsolutePath());
                // The zip is sent as a single multipart entry named user_log with a zip content
                // type.
                upload.setFormName("user_log");
                upload.setContentType("application/zip");
                List<UploadBean> uploads = new ArrayList<UploadBean>();
                uploads.add(upload);
                // Success requires the response JSON to carry code 0; then the folder and zip are
                // removed and 15 is posted. Any other code, an unreadable body or an upload error
                // posts 16 and leaves the files in place, and the next packaging run clears them.
                ReaderXlogUploadTask task = new ReaderXlogUploadTask(uploads, new UploadCallback() {

                    @Override
                    public void onUploadSuccess(InputStream is, List<UploadBean> list) {
                        try {
                            String code = DisplayUtils.StreamUtil.readString(is);
                            JSONObject json = new JSONObject(code);
                            if (json.optInt("code") == 0) {
                                try {
                                    FileUtils.deleteDirectory(folder, true);
                                    zip.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //提示
                                mHandler.sendEmptyMessage(15);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(16);
                    }

                    @Override
                    public void onUploadError(Exception e, List<UploadBean> list) {
                        mHandler.sendEmptyMessage(16);
                    }

                });
                TaskScheduler.getInstance().addTask(task);
            }
        });
    }

    /**
     * Runs on the UI thread for the messages posted by the tasks above. 13 binds the loaded list;
     * 14 to 17 dismiss the progress dialog and show the outcome. Other codes go to the base class.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 13:
                List logs;
                try {
                    // A failed cast leaves logs null, which bindLogList treats like an empty list.
                    logs = (List) msg.obj;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    logs = null;
                }
                allLogs = logs;
                bindLogList(logs);
                // Set after binding, so by the time upload is allowed, selectedLogs already holds
                // the default day.
                logsLoaded = true;
                result = true;
                break;
            case 14:// 提示压缩文件失败
                progressCancel();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), "日志文件压缩失败",
                        0).show();
                result = true;
                break;
            case 15:// 上传成功
                progressCancel();
                uploadContainer.setVisibility(View.GONE);
                uploadSuccessView.setVisibility(View.VISIBLE);
                result = true;
                break;
            case 16:// 上传失败
                progressCancel();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.not_available,
                        0).show();
                result = true;
                break;
            case 17:// 无权限上传
                progressCancel();
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), "您暂无权限上传日志",
                        0).show();
                result = true;
                break;
            default:
                result = super.handleMessageImp(msg);
                break;
        }
        return result;
    }

    /**
     * With logs present, it defaults the selection to the latest day, which is the last entry of
     * the sorted list, and enables date picking over that list. With no logs it shows "-",
     * disables upload, and the date button only shows a toast.
     */
    private void bindLogList(final List<LogFile> logs) {
        if (logs != null && logs.size() > 0) {
            LogFile log = logs.get(logs.size() - 1);

            selectedLogs = filterLogsByDate(log.timestamp, logs);
            dateText.setText(log.date);
            uploadButton.setEnabled(true);

            chooseDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate(logs);

                    StatProxy.onClick(v);
                }
            });

        } else {
            dateText.setText("-");
            uploadButton.setEnabled(false);
            selectedLogs = null;
            chooseDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomToast.makeToast(v.getContext(), "暂无日志", 0)
                            .show();

                    StatProxy.onClick(v);
                }
            });
        }
    }

    /**
     * Opens a date picker that starts at today and is bounded to the days that have logs. Choosing
     * a day builds local midnight of that day, the same form parseLogFile produces, and keeps the
     * matching logs. A day without logs clears selectedLogs and shows "-". It is only reached from
     * bindLogList's non-empty branch, so logs has at least one entry.
     */
    public void pickDate(final List<LogFile> logs) {
        final Calendar calendar = Calendar.getInstance();

        int theme = 0;
        // Theme 0 lets the dialog use its default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        }

        DatePickerDialog dialog = new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, int year, int month, int day) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                List<LogFile> selectedLogs = filterLogsByDate(calendar.getTimeInMillis(), logs);
                if (selectedLogs != null && selectedLogs.size() > 0) {
                    LogManagerActivity.this.selectedLogs = selectedLogs;
                    LogFile log = selectedLogs.get(0);
                    dateText.setText(log.date);
                } else {
                    LogManagerActivity.this.selectedLogs = null;
                    CustomToast.makeToast(view.getContext(), "未找到当前日期日志", 0)
                            .show();
                    dateText.setText("-");
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker picker = dialog.getDatePicker();
        // min is the earliest day's midnight; max is pushed to 23:59:59 of the latest day so that
        // day stays selectable.
        long min = logs.get(0).timestamp;
        long max = logs.get(logs.size() - 1).timestamp;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(max);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        max = cal.getTimeInMillis();
        // The try keeps the dialog showing even if the picker rejects the bounds.
        if (max >= min) {
            try {
                picker.setMaxDate(max);
                picker.setMinDate(min);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dialog.show();
    }

    /**
     * Keeps the entries whose timestamp equals the given one exactly, so the argument must be a
     * local midnight like those from parseLogFile. Several files for one day are all returned, in
     * list order. Returns an empty list, not null, when nothing matches.
     */
    public List<LogFile> filterLogsByDate(long timestamp, List<LogFile> allLogs) {
        int i;
        int logsSize = allLogs.size();
        List<LogFile> result = new ArrayList<>();
        for (i = 0; i < logsSize; ++i) {
            LogFile logFile = allLogs.get(i);
            if (logFile.timestamp == timestamp) {
                result.add(logFile);
                continue;
            }
        }
        return result;
    }

    /**
     * One parsed log file: its absolute path, its display date and the local-midnight timestamp
     * used for sorting and matching.
     */
    private static class LogFile {
        private String path;
        private String date;
        private long timestamp;

        @Override
        public String toString() {
            return "date :" + date;
        }
    }
}
