package com.qq.reader.cservice.cloud.a;

import com.qq.reader.cservice.cloud.action.CloudAction;

/**
 * Same arguments as AddSyncTask; differs only in the method and kind.
 */
public class UpdateSyncTask
  extends CloudAction
{
  public UpdateSyncTask(long bookId, long timestamp, int chapter, long offset, int type)
  {
    super(bookId, timestamp, chapter, offset, type);
    this.method = "update";
  }
  
  public UpdateSyncTask(long bookId, long timestamp, int chapter, long offset, String extra, int type)
  {
    super(bookId, timestamp, chapter, offset, extra, type);
    this.method = "update";
  }
}
