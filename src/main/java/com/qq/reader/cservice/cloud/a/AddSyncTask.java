package com.qq.reader.cservice.cloud.a;

public class AddSyncTask
  extends SyncTask
{
  public AddSyncTask(long bookId, long timestamp, int chapter, long offset, int type)
  {
    super(bookId, timestamp, chapter, offset, type);
    this.action = "add";
    // Only the add variant sets actionType to 1; UpdateSyncTask leaves the inherited value.
    this.actionType = 1;
  }
  
  public AddSyncTask(long bookId, long timestamp, int chapter, long offset, String extra, int type)
  {
    super(bookId, timestamp, chapter, offset, extra, type);
    this.action = "add";
    this.actionType = 1;
  }
}
