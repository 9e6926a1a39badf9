/*
 * Builds a JSON protocol request for cloud shelf changes; the constructor reads the last sync time
 * and the local book counts, then appends them with the task id to a fixed base URL.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.db.handle.CloudBookHandle;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 服务器更新数据的Json返回
 *
 **/
public class CloudListUpdateTask extends ReaderProtocolJSONTask {

  public CloudListUpdateTask(ReaderTaskCallback callback, final long taskID) {
    super(callback);

    long timeStamp = SyncTimeStore.loadSyncTime();
    int mSyncItemCount = CloudBookHandle.getInstance().getBookCount();

    // When the mark table holds fewer rows than the cloud book table, count is sent as 0; for
    // example, 3 marks against 5 cloud books gives count=0.
    if (MarkDbHandler.getInstance().getMarkCount() < mSyncItemCount) {
      mSyncItemCount = 0;
    }

    mUrl = AppConfig3.CLOUD_LIST_UPDATE_URL + timeStamp + "&tid=" + taskID + "&count="
        + mSyncItemCount + "&gzip=0";
    // The long id is narrowed to int here, so ids beyond int range wrap.
    super.setTid((int) taskID);
  }

  @Override
  protected boolean interuptNoConn() {
    return true;
  }

}
