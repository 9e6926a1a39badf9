/*
 * Binder service that starts, pauses, cancels, resumes and queries downloads, from direct binder
 * calls or from intent actions routed through handleIntent. Each start or resume wraps the task in
 * a DownloadJob, registers it with DownloadManager and submits it through DownloadWorker to a
 * shared cached pool. The service keeps the Future so a later request can cancel it. The job
 * checks the target directory and the network, runs a PartitionDownloader, and records the outcome
 * in the task, which DownloadManager saves and reports to callbacks. Progress throttling settings
 * are static and read on every bind.
 */
package com.qq.ads.downloader.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.e.downloader.DownloadResponse;
import com.qq.e.downloader.IDownloadService;
import com.qq.e.downloader.IDownloadServiceCallback;
import com.qq.e.downloader.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends IDownloadService.Stub {

  /**
   * Runs one task through statuses 2 and 3 to 5, 4 or 6, and throttles progress events before they
   * reach DownloadManager.
   */
  private static final class DownloadJob implements Downloader, ProgressListener {
    private DownloadInfo task;
    private Downloader delegate;
    /**
     * Shared with the PartitionDownloader so a pause from another thread reaches the running
     * transfer; it can be set before the delegate exists.
     */
    private volatile AtomicBoolean paused = new AtomicBoolean(false);
    private Context context;

    public DownloadJob(DownloadInfo task, Context context) {
      this.task = task;
      // Only the application context is kept; the connectivity check uses it.
      this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
      // Holding the task's monitor for the whole run means a second job for the same task waits
      // until this one returns, then sees the status it left.
      synchronized (task) {
        String downloadId = task.getDownloadId();
        if (DownloadManager.InstanceHolder.INSTANCE.isDownloading(downloadId)) {
          Logger.debug(downloadId + " is downloading, ret");
          return;
        }

        task.setStatus(2);
        DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
        DownloadManager.InstanceHolder.INSTANCE.notifyPrepared(downloadId);

        File path = new File(task.getSavePath());
        // A missing directory is created; if that fails the job reports code 13.
        if (!path.exists() && !path.mkdirs()) {
          Logger.debug("Init download path failed");
          onError(13, null);
          return;
        }
        // The file name is the download id, so an id such as ../x could resolve outside the save
        // path; that case fails with code 11.
        File file = new File(path, task.getDownloadId());
        if (!isInsideDirectory(path, file)) {
          Logger.debug("Download file is outside of download path");
          onError(11, "Start with invalid download id");
          return;
        }
        // An empty file is deleted so it is downloaded again rather than reported as finished.
        if (file.exists() && file.length() == 0) {
          Logger.debug("Download file exist, but empty, to download");
          file.delete();
        }

        // A non-empty file at the target counts as a finished download, without any network
        // request.
        if (file.exists()) {
          Logger.debug("Download file exist, ret success");
          task.setStatus(5);
          task.setProgress(file.length());
          task.setTotal(file.length());
          task.setCode(0);
          DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
          DownloadManager.InstanceHolder.INSTANCE.notifyCompleted(downloadId, file);
          return;
        }
        // Status 3 is set only in memory here; updateStatus does not persist it.
        task.setStatus(3);
        delegate = new PartitionDownloader(task.getUrl(),
            file,
            4,
            executor,
            new PartitionConnectionFactoryImpl(),
            this,
            paused);
        // The delegate is built before this check, but with no connected active network the job
        // fails with code 10 before starting it.
        boolean network = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
          NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
          if (networkInfo != null
              && networkInfo.isConnected()
              && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            network = true;
          }
        }
        if (!network) {
          onError(10, null);
          return;
        }
        delegate.start();
        // pause() may set the flag while start runs or before the delegate was assigned, so the
        // pause is forwarded once more.
        if (paused.get()) {
          delegate.pause();
        }
        // The result is read after start returns. Code 0 with an existing file means completed.
        // Otherwise a set pause flag leaves the task paused, which the pause request already saved
        // and reported. Anything else is a failure with the delegate's message.
        int code = delegate.getCode();
        if (code == 0 && file.exists()) {
          task.setStatus(5);
          task.setProgress(file.length());
          task.setTotal(file.length());
          task.setCode(0);
          DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
          DownloadManager.InstanceHolder.INSTANCE.notifyCompleted(downloadId, file);
        } else if (paused.get()) {
          task.setStatus(4);
          return;
        } else {
          onError(code, delegate.getMessage());
          return;
        }
      }
    }

    @Override
    public void pause() {
      paused.set(true);
      if (delegate != null) {
        delegate.pause();
      }
    }

    @Override
    public int getCode() {
      return task.getCode();
    }

    @Override
    public File getFile() {
      return delegate != null ? delegate.getFile() : null;
    }

    @Override
    public String getMessage() {
      return null;
    }

    /**
     * Compares canonical paths. A trailing separator is added to the base so /data/dl does not
     * accept /data/dl2/x. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
      try {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
          base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
      } catch (IOException e) {
        return false;
      }
    }

    /**
     * Marks the task failed with the code, saves it and notifies callbacks, passing extras as the
     * message.
     */
    private void onError(int code, String extras) {
      task.setStatus(6);
      task.setCode(code);
      DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(task.getDownloadId(), code, extras);
    }

    /**
     * Bytes and time of the last delivered progress event, used by the throttling in onProgress.
     */
    private long lastNotifiedBytes = 0;
    private long lastNotifyTime = 0;

    @Override
    public void onProgress(long completedSize, long fileSize) {
      task.setProgress(completedSize);
      task.setTotal(fileSize);
      // Notify on completion or when the ratio step is passed; otherwise fall back to the time interval.
      boolean notify;
      if (progressRatio > 0) {
        // Example with ratio 0.1 and a 1000-byte file: after an event at 0 bytes, 150 bytes gives
        // 150 / 1000 = 0.15 and notifies. A later 200 gives 50 / 1000 = 0.05 and waits for the
        // interval or completion. The float cast avoids integer division, which would give 0.
        notify = completedSize == fileSize || (completedSize - lastNotifiedBytes) / (float) fileSize > progressRatio;
        if (!notify && progressInterval > 0) {
          notify = System.currentTimeMillis() - lastNotifyTime > progressInterval;
        }
      } else if (progressInterval > 0) {
        notify = System.currentTimeMillis() - lastNotifyTime > progressInterval;
      } else {
        notify = true;
      }
      if (notify) {
        lastNotifyTime = System.currentTimeMillis();
        lastNotifiedBytes = completedSize;
        Logger.debug("File %s completes %d bytes, the total is %d bytes", getFile(), completedSize, fileSize);
        DownloadManager.InstanceHolder.INSTANCE.notifyProgress(task.getDownloadId(), completedSize, fileSize);
      }
    }
  }

  /**
   * Shared by every job; the cached pool adds threads as needed, so concurrent downloads do not
   * queue behind each other.
   */
  public static final ExecutorService executor = Executors.newCachedThreadPool();
  private Service service;
  public static Object[] locks = new Object[4];
  /**
   * Both settings are static, so the latest bind's values apply to every job. A value not above 0
   * disables that rule, and with both disabled every progress event is delivered.
   */
  private static volatile float progressRatio = -1f;
  private static volatile long progressInterval = -1;

  static {
    for (int i = 0; i < 4; i++) {
      locks[i] = new Object();
    }
  }

  public DownloadService(Service service) {
    super();
    this.service = service;
    // 初始化数据库和数据
    DownloadDbHelper.init(service.getApplicationContext());
    // Runs after the database helper is initialised because it reads stored tasks.
    DownloadManager.InstanceHolder.INSTANCE.restoreTasks();
  }

  public IBinder onBind(Intent intent) {
    // Missing extras leave -1, which turns off that throttling rule.
    progressInterval = intent.getLongExtra("progressNotifiedInterval", -1);
    progressRatio = intent.getFloatExtra("progressNotifiedRatio", -1f);
    Logger.debug("onBind called, ratio: %s, interval: %s", progressRatio, progressInterval);
    handleIntent(intent);
    return this;
  }

  public void onCreate() {
    Logger.debug("onCreate called");
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.debug("onStartCommand called");
    handleIntent(intent);
    // Not sticky: after killing the process the system does not restart the service with a null
    // intent.
    return Service.START_NOT_STICKY;
  }

  public void onDestroy() {
    Logger.debug("onDestroy called");
    DownloadManager.InstanceHolder.INSTANCE.clear();
  }

  public void onLowMemory() {
    Logger.debug("onLowMemory called");
  }

  public void onTrimMemory(int level) {
    Logger.debug("onTrimMemory called");
  }

  public boolean onUnbind(Intent intent) {
    Logger.debug("onUnbind called");
    // Returning true makes the system call onRebind for later binds, which also handles the
    // intent.
    return true;
  }

  public void onRebind(Intent intent) {
    handleIntent(intent);
    Logger.debug("onRebind called");
  }

  public void onTaskRemoved(Intent rootIntent) {
    Logger.debug("onTaskRemoved called");
  }

  /**
   * Interrupts the previous worker's thread for this id, if any, and forgets its Future.
   */
  private void cancelFuture(String downloadId) {
    java.util.concurrent.Future future = DownloadManager.InstanceHolder.INSTANCE.getFuture(downloadId);
    if (future != null) {
      future.cancel(true);
      DownloadManager.InstanceHolder.INSTANCE.removeFuture(downloadId);
    }
  }

  @Override
  public void start(String downloadId, Bundle extras) {
    String downloadUrl = null, downloadPath = null;
    if (extras != null) {
      downloadUrl = extras.getString("downloadUrl");
    }
    // Validation order is missing url, then missing path (both code 11), then an active download
    // (code 12).
    if (TextUtils.isEmpty(downloadUrl)) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 11, "Start with invalid url");
      return;
    }
    if (extras != null) {
      downloadPath = extras.getString("downloadPath");
    }
    if (TextUtils.isEmpty(downloadPath)) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 11, "Start with invalid path");
      return;
    }

    if (DownloadManager.InstanceHolder.INSTANCE.isDownloading(downloadId)) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 12,
          "Downloading has existed");
      return;
    }

    DownloadInfo task = DownloadManager.InstanceHolder.INSTANCE.getTask(downloadId);
    // An existing task is reused only when both url and path match. Otherwise its row is deleted
    // and a fresh task with status 1 is added.
    if (task == null || !downloadUrl.equals(task.getUrl()) || !downloadPath.equals(task.getSavePath())) {
      if (task != null) {
        DownloadManager.InstanceHolder.INSTANCE.removeTask(task);
      }
      task = new DownloadInfo(downloadId, downloadUrl, downloadPath);
      DownloadManager.InstanceHolder.INSTANCE.addTask(task);
    } else {
      // Saves the reused task; status 3 would not be saved here, but the isDownloading check above
      // has already excluded it.
      DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
    }

    cancelFuture(downloadId);
    DownloadJob job = new DownloadJob(task, service);
    // Callbacks hear start before the worker runs; the job itself emits prepared, progress and the
    // result.
    DownloadManager.InstanceHolder.INSTANCE.notifyStarted(downloadId);
    DownloadManager.InstanceHolder.INSTANCE.registerDownloader(downloadId, job);
    Future future = executor.submit(new DownloadWorker(job));
    DownloadManager.InstanceHolder.INSTANCE.registerFuture(downloadId, future);
  }

  @Override
  public void pause(String downloadId) {
    DownloadInfo task = DownloadManager.InstanceHolder.INSTANCE.getTask(downloadId);
    if (task == null) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, null);
      return;
    }
    // Only status 2 or 3 can be paused; otherwise callbacks get code 14.
    if (!DownloadManager.InstanceHolder.INSTANCE.isDownloading(downloadId)) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, "The download id is not in downloading");
      return;
    }

    task.setStatus(4);
    // With status 4, updateStatus saves the task and also forwards the pause to the registered
    // job.
    DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
    DownloadManager.InstanceHolder.INSTANCE.pauseTask(downloadId);
    DownloadManager.InstanceHolder.INSTANCE.notifyPaused(downloadId);
  }

  @Override
  public void cancel(String downloadId) {
    DownloadInfo task = DownloadManager.InstanceHolder.INSTANCE.getTask(downloadId);
    if (task == null) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, null);
      return;
    }
    if (!DownloadManager.InstanceHolder.INSTANCE.isDownloading(downloadId)) {
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, "The download id is not in downloading");
      return;
    }

    // Cancel interrupts the worker, marks and saves the task as paused, then deletes it from
    // memory and the database and reports code 16 as a failure.
    cancelFuture(downloadId);
    task.setStatus(4);
    DownloadManager.InstanceHolder.INSTANCE.updateStatus(task);
    DownloadManager.InstanceHolder.INSTANCE.pauseTask(downloadId);
    DownloadManager.InstanceHolder.INSTANCE.removeTask(task);
    DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 16, null);
  }

  @Override
  public void resume(String downloadId) {
    // Works on whatever task is in memory, including ones restored as paused at construction; no
    // new url or path is read.
    if (DownloadManager.InstanceHolder.INSTANCE.isDownloading(downloadId)) {
      Logger.debug("Download id %s is running, ignore", downloadId);
      return;
    }

    DownloadInfo task = DownloadManager.InstanceHolder.INSTANCE.getTask(downloadId);
    if (task == null) {
      Logger.error("DowloadTask of %s not exist", downloadId);
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, null);
      return;
    }
    cancelFuture(downloadId);
    DownloadJob job = new DownloadJob(task, service);
    DownloadManager.InstanceHolder.INSTANCE.registerDownloader(downloadId, job);
    java.util.concurrent.Future future = executor.submit(new DownloadWorker(job));
    DownloadManager.InstanceHolder.INSTANCE.registerFuture(downloadId, future);
  }

  @Override
  public Bundle query(String downloadId) {
    // Returns null for an unknown id, after reporting code 14 to its callbacks.
    Bundle result = null;
    DownloadInfo task = DownloadManager.InstanceHolder.INSTANCE.getTask(downloadId);
    if (task == null) {
      Logger.error("DowloadTask of %s not exist", downloadId);
      DownloadManager.InstanceHolder.INSTANCE.notifyFailed(downloadId, 14, null);
      return result;
    }

    int status = task.getStatus();
    result = new Bundle();
    result.putInt("status", status);
    switch (status) {
      case 6:
        result.putInt("code", task.getCode());
        // hard code
        result.putString("message", null);
        break;
      case 3:
        result.putLong("total", task.getTotal());
        result.putLong("progress", task.getProgress());
        break;
      case 5:
        // For a completed task whose file is gone, the returned bundle and the in-memory task
        // switch to failed with code 15 and zero progress; this change is not saved.
        File file = new File(task.getSavePath() + "/" + task.getDownloadId());
        if (file.exists()) {
          result.putString("file", file.getPath());
        } else {
          task.setCode(15);
          task.setStatus(6);
          task.setProgress(0);
          result.putInt("status", task.getStatus());
          result.putInt("code", task.getCode());
        }
        break;
    }
    return result;
  }

  @Override
  public void register(String downloadId, IDownloadServiceCallback callback) {
    DownloadManager.InstanceHolder.INSTANCE.registerCallback(downloadId, callback);
  }

  @Override
  public void unregister(String downloadId, IDownloadServiceCallback callback) {
    DownloadManager.InstanceHolder.INSTANCE.unregisterCallback(downloadId, callback);
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      Logger.debug("Empty intent");
      return;
    }
    // Action codes are 1 start with the downloadInfo bundle, 2 pause, 3 cancel, 4 resume, and 5
    // register or 6 unregister the callback carried by a DownloadResponse extra.
    int action = intent.getIntExtra("downloadAction", -1);
    if (action < 0) {
      Logger.debug("Handle intent, no action: %s", intent.getExtras());
      return;
    }
    String downloadId = intent.getStringExtra("downloadId");
    if (TextUtils.isEmpty(downloadId)) {
      Logger.debug("Handle intent, no download id: %s", intent.getExtras());
      return;
    }
    Logger.debug("Handle intent, action: %s, downloadId: %s", action, downloadId);
    try {
      switch (action) {
        case 1:
          start(downloadId, intent.getBundleExtra("downloadInfo"));
          break;
        case 2:
          pause(downloadId);
          break;
        case 3:
          cancel(downloadId);
          break;
        case 4:
          resume(downloadId);
          break;
        case 5:
          Parcelable parcel = intent.getParcelableExtra("downloadCallback");
          if (parcel instanceof DownloadResponse)
            register(downloadId, ((DownloadResponse) parcel).getCallback());
          break;
        case 6:
          parcel = intent.getParcelableExtra("downloadCallback");
          if (parcel instanceof DownloadResponse)
            unregister(downloadId, ((DownloadResponse) parcel).getCallback());
          break;
        default:
          Logger.warn("Unsupported action, downloadId(%s), action(%s) ", downloadId, action);
          break;
      }
    } catch (Exception e) {
      // Errors from any action are logged and not passed back to the caller.
      e.printStackTrace();
      Logger.warn("Handle download intent failed, downloadId(%s), action(%s) ", downloadId, action);
    }
  }
}
