package com.qq.reader.cservice.cloud.a;

/**
 * Same arguments as AddSyncTask; differs only in the action string and actionType.
 */
public class UpdateSyncTask
  extends SyncTask
{
  public UpdateSyncTask(long bookId, long timestamp, int chapter, long offset, int type)
  {
    super(bookId, timestamp, chapter, offset, type);
    this.action = "update";
  }
  
  public UpdateSyncTask(long bookId, long timestamp, int chapter, long offset, String extra, int type)
  {
    super(bookId, timestamp, chapter, offset, extra, type);
    this.action = "update";
  }
}
