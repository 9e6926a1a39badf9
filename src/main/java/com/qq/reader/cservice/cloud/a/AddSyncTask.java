package com.qq.reader.cservice.cloud.a;

import com.qq.reader.cservice.cloud.action.CloudAction;

public class AddSyncTask
  extends CloudAction
{
  public AddSyncTask(long bookId, long timestamp, int chapter, long offset, int type)
  {
    super(bookId, timestamp, chapter, offset, type);
    this.method = "add";
    // Only the add variant sets kind to 1; UpdateSyncTask leaves the inherited value.
    this.kind = 1;
  }
  
  public AddSyncTask(long bookId, long timestamp, int chapter, long offset, String extra, int type)
  {
    super(bookId, timestamp, chapter, offset, extra, type);
    this.method = "add";
    this.kind = 1;
  }
}
