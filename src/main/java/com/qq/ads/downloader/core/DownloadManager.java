/*
 * Process-wide registry that tracks download tasks by download id, keeps them in step with the
 * database helper, and sends status events to remote callbacks. DownloadService reaches it through
 * InstanceHolder.INSTANCE. Tasks, running jobs and their futures sit in concurrent maps. The
 * callback map is a plain HashMap, and every access to it holds that map's monitor. A task's
 * status decides both what updateStatus persists and whether isDownloading reports the download as
 * running.
 */
package com.qq.ads.downloader.core;

import android.os.Bundle;
import android.os.RemoteCallbackList;

import com.qq.e.downloader.IDownloadServiceCallback;
import com.qq.e.downloader.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

class DownloadManager {
  private HashMap<String, RemoteCallbackList<IDownloadServiceCallback>> callbacks = new HashMap<String, RemoteCallbackList<IDownloadServiceCallback>>();
  private ConcurrentHashMap<String, Future> futures = new ConcurrentHashMap<String, Future>();
  private ConcurrentHashMap<String, DownloadInfo> tasks = new ConcurrentHashMap<String, DownloadInfo>();
  private ConcurrentHashMap<String, Downloader> handlers = new ConcurrentHashMap<String, Downloader>();

  /**
   * Class-holder singleton: INSTANCE is created when InstanceHolder is first accessed.
   */
  static class InstanceHolder {
    static final DownloadManager INSTANCE = new DownloadManager();
  }

  /**
   * True only for status 2 or 3; an unknown id counts as not downloading.
   */
  public boolean isDownloading(String downloadId) {
    return isActive(getTask(downloadId));
  }

  public void registerCallback(String downloadId, IDownloadServiceCallback callback) {
    synchronized (callbacks) {
      RemoteCallbackList<IDownloadServiceCallback> callbackList = callbacks.get(downloadId);
      if (callbackList == null) {
        callbackList = new RemoteCallbackList<IDownloadServiceCallback>();
        callbacks.put(downloadId, callbackList);
      }
      callbackList.register(callback);
      Logger.debug("Register callback %s in download service for downloadId(%s)", callback, downloadId);
    }
  }

  public void unregisterCallback(String id, IDownloadServiceCallback callback) {
    synchronized (callbacks) {
      RemoteCallbackList<IDownloadServiceCallback> callbackList = callbacks.get(id);
      if (callbackList != null) {
        callbackList.unregister(callback);
      }
      Logger.debug("Unregister callback %s in download service for downloadId(%s)", callback, id);
    }
  }

  public void notifyFailed(String id, int code, String message) {
    final Bundle extras = new Bundle();
    extras.putString("message", message);
    extras.putInt("code", code);
    dispatch(id, 6, extras);
  }

  public void notifyPaused(String id) {
    dispatch(id, 4, null);
  }

  public void notifyProgress(final String id, long completedSize, long fileSize) {
    final Bundle extras = new Bundle();
    extras.putLong("total", fileSize);
    extras.putLong("progress", completedSize);
    dispatch(id, 3, extras);
  }

  public void notifyStarted(String id) {
    dispatch(id, 1, null);
  }

  // Event 2 has no callback; it is dispatched but not delivered.
  public void notifyPrepared(String id) {
    dispatch(id, 2, null);
  }

  public void notifyCompleted(String id, File file) {
    Bundle extras = new Bundle();
    extras.putSerializable("file", file);
    dispatch(id, 5, extras);
  }

  /**
   * Looks up the list under the map lock, then broadcasts under the list's own monitor.
   * RemoteCallbackList allows one broadcast at a time, and each beginBroadcast needs a matching
   * finishBroadcast. Event numbers match the status values: 1 start, 3 progress, 4 pause, 5
   * complete, 6 failed; any other event reaches no callback.
   */
  private void dispatch(String id, int event, Bundle extras) {
    RemoteCallbackList<IDownloadServiceCallback> callbackList = null;
    synchronized (callbacks) {
      callbackList = callbacks.get(id);
    }

    try {
      if (callbackList == null) {
        Logger.debug("No callback for download id: %s", id);
        return;
      }
      synchronized (callbackList) {
        int count = callbackList.beginBroadcast();
        if (count == 0) {
          Logger.debug("No callback for download id: %s", id);
          // The empty case must still close the broadcast begun above.
          callbackList.finishBroadcast();
          return;
        }
        try {
        for (int i = 0; i < count; i++) {
          IDownloadServiceCallback callback = callbackList.getBroadcastItem(i);
          if (callback == null) {
            continue;
          }

          switch (event) {
            case 6:
              Logger.debug("Notify failed for %s", callback);
              // Missing extras yield code -1 and a null message.
              callback.onError(id, extras != null ? extras.getInt("code") : -1, extras != null ? extras.getString("message") : null);
              break;
            case 5:
              Logger.debug("Notify complete for %s", callback);
              File file = extras != null ? (File) extras.getSerializable("file") : null;
              callback.onComplete(id, file != null ? file.getPath() : null);
              break;
            case 3:
              Logger.debug("Notify downloading for %s", callback);
              long total = 0, progress = 0;
              if (extras != null) {
                progress = extras.getLong("progress");
              }
              if (extras != null) {
                total = extras.getLong("total");
              }
              callback.onProgress(id, total, progress);
              break;
            case 1:
              Logger.debug("Notify start for %s", callback);
              callback.onStart(id);
              break;
            case 4:
              Logger.debug("Notify pause for %s", callback);
              callback.onPause(id);
              break;
          }
        }
        } finally {
          // Runs even when a callback throws, so the next dispatch can begin a broadcast.
          callbackList.finishBroadcast();
        }
      }
    } catch (Throwable e) {
      // A callback that throws ends delivery to the remaining callbacks for this event; the error
      // is only logged.
      Logger.error("Notify failed: %s", e.getMessage());
    }
  }

  /**
   * Saves the task for statuses 1, 2, 5 and 6. Status 4 first asks the registered job to pause and
   * then saves. Status 3 is neither saved nor acted on.
   */
  public void updateStatus(DownloadInfo task) {
    switch (task.getStatus()) {
      case 1:
        DownloadDbHelper.getInstance().saveTask(task);
        break;
      case 2:
        DownloadDbHelper.getInstance().saveTask(task);
        break;
      case 4:
        pauseTask(task.getDownloadId());
        DownloadDbHelper.getInstance().saveTask(task);
        break;
      case 6:
      case 5:
        DownloadDbHelper.getInstance().saveTask(task);
        break;
    }
  }

  public void pauseTask(String downloadId) {
    Downloader handler = handlers.get(downloadId);
    if (handler != null) {
      handler.pause();
    }
  }

  public void addTask(DownloadInfo task) {
    // Copies the id of any stored row for this download id onto the new task before it is saved.
    DownloadInfo info = DownloadDbHelper.getInstance().queryTaskByDownloadId(task.getDownloadId());
    if (info != null) {
      task.setTaskId(info.getTaskId());
    }
    final String downloadId = task.getDownloadId();
    tasks.remove(downloadId);
    tasks.put(downloadId, task);
    DownloadDbHelper.getInstance().saveTask(task);
  }

  public void registerDownloader(String downloadId, Downloader downloader) {
    handlers.put(downloadId, downloader);
  }

  public void registerFuture(String downloadId, Future future) {
    futures.put(downloadId, future);
  }

  public Future getFuture(String downloadId) {
    return futures.get(downloadId);
  }

  public void removeFuture(String downloadId) {
    futures.remove(downloadId);
  }

  public DownloadInfo getTask(String downloadId) {
    return tasks.get(downloadId);
  }

  private boolean isActive(DownloadInfo task) {
    return task != null && (task.getStatus() == 2 || task.getStatus() == 3);
  }

  /**
   * Drops the task from memory and deletes its database row by task id.
   */
  public void removeTask(DownloadInfo task) {
    tasks.remove(task.getDownloadId());
    DownloadDbHelper.getInstance().deleteTask(task.getTaskId());
  }

  /**
   * Loads stored tasks that are not already in memory. Rows more than 24 * 3600 * 1000 =
   * 86,400,000 ms (one day) past creation are deleted instead. Tasks stored as 2 or 3 come back as
   * paused, so isDownloading is false for them and resume can start a new job.
   */
  public void restoreTasks() {
    for (DownloadInfo task : DownloadDbHelper.getInstance().queryAllTasks()) {
      if (tasks.containsKey(task.getDownloadId())){
        continue;
      }
      if (System.currentTimeMillis() - task.getCreateTime() > 24 * 3600 * 1000) {
        DownloadDbHelper.getInstance().deleteTask(task.getTaskId());
        continue;
      }
      if (isActive(task)) {
        task.setStatus(4);
      }
      tasks.put(task.getDownloadId(), task);
    }
  }

  /**
   * Empties callbacks and tasks; registered jobs and futures stay in their maps.
   */
  public void clear() {
    synchronized (callbacks) {
      callbacks.clear();
    }
    tasks.clear();
  }
}
