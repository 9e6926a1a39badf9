/*
 * Models one row of the table kept by TadDbHelper, keyed by the vid column. Instance methods copy
 * the in-memory fields into ContentValues. insert writes them as a new row; update and the
 * single-column updaters write over the row whose vid equals videoId. findByVid reads a row back
 * into a fresh instance, and isComplete judges only from the fields, so callers usually load a
 * record before asking it.
 */
package com.tencent.tads.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;

public class CacheRecord{
  public String videoId;
  public int fileSize;
  /**
   * -1 marks a record built by the no-argument constructor; the three-argument constructor sets 0.
   */
  public long time = -1;
  public String md5;
  public int progress;
  public String url;
  
  public CacheRecord() {}
  
  public CacheRecord(String videoId, String md5, String url) {
    this.videoId = videoId;
    this.md5 = md5;
    progress = 0;
    this.url = url;
    time = 0;
  }
  
  /**
   * Stores progress as 0 whatever the field holds. Returns the new row id, or -1 when
   * TadDbHelper.insert fails, which includes a second insert for an existing vid because vid is
   * UNIQUE.
   */
  public long insert() {
    ContentValues cv = new ContentValues();
    cv.put("vid", this.videoId);
    cv.put("md_abs", md5);
    cv.put("progress", 0);
    cv.put("size", fileSize);
    cv.put("time", time);
    cv.put("url", url);
    long rowId = TadDbHelper.insert(cv);
    return rowId;
  }
  
  public void update() {
    ContentValues cv = new ContentValues();
    cv.put("time", time);
    cv.put("md_abs", md5);
    cv.put("size", fileSize);
    cv.put("progress", progress);
    cv.put("url", url);
    String whereClause = "vid=?";
    String[] whereArgs = new String[] {videoId};
    TadDbHelper.update2(cv, whereClause, whereArgs);
  }
  
  /**
   * Adds acctime to the field before persisting only the time column, so repeated calls
   * accumulate, e.g. 0 + 300 + 200 stores 500.
   */
  public void addTime(long acctime) {
    ContentValues cv = new ContentValues();
    time += acctime;
    cv.put("time", time);
    String whereClause = "vid=?";
    String[] whereArgs = new String[] {videoId};
    TadDbHelper.update2(cv, whereClause, whereArgs);
  }
  
  public void updateProgress() {
    ContentValues cv = new ContentValues();
    cv.put("progress", progress);
    String whereClause = "vid=?";
    String[] whereArgs = new String[] {videoId};
    TadDbHelper.update2(cv, whereClause, whereArgs);
  }
  
  public void updateUrl() {
    ContentValues cv = new ContentValues();
    cv.put("url", url);
    String whereClause = "vid=?";
    String[] whereArgs = new String[] {videoId};
    TadDbHelper.update2(cv, whereClause, whereArgs);
  }
  
  /**
   * fileSize must be positive and equal progress, e.g. 1000/1000 passes while 0/0 or 1000/999
   * fails; compareMd5 additionally requires a non-empty md5.
   */
  public boolean isComplete(boolean compareMd5) {
    if (fileSize <= 0 || fileSize != progress) {
      return false;
    }
    
    if (compareMd5) {
      if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(url)) {
        return false;
      }
    } else {
      if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(url)) {
        return false;
      }
    }
    
    return true;
  }
  
  public static CacheRecord findByVid(String vid) {
    CacheRecord record = null;
    // This column order fixes the cursor indexes read below: 0 time, 1 size, 2 url, 3 progress, 4
    // md_abs.
    String[] projection = new String[]{"time", "size", "url", "progress", "md_abs"};
    String selection = "vid =?";    
    String[] selectionArgs = new String[] {vid};
    Cursor cursor = TadDbHelper.query2(projection, selection, selectionArgs, null, null, null);
    // Yields null when the query failed, no row matched or reading the row threw; the cursor is
    // closed in each of these cases.
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          CacheRecord found = new CacheRecord();
          found.videoId = vid;
          found.time = cursor.getLong(0);
          found.fileSize = cursor.getInt(1);
          found.url = cursor.getString(2);
          found.progress = cursor.getInt(3);
          found.md5 = cursor.getString(4);
          record = found;
        }
      } catch (Throwable e) {
        SLog.w("TadFodderItem", "getRecord failed");
      } finally {
        cursor.close();
      }
    }
    return record;
  }
  
  public static int deleteByVid(String vid) {
    int res = 0;
    // An empty vid returns 0 without touching the database; otherwise the delete count, or -1 if
    // the delete failed.
    if (!TextUtils.isEmpty(vid)) {
      String whereClause = "vid=?";
      String[] whereArgs = new String[] {vid};
      res = TadDbHelper.delete2(whereClause, whereArgs);
    }
    return res;
  }
  
  public String toString() {
    return super.toString() + "[url: " + url + ", vid: " + videoId + ", md5: " + md5 
        + ", fileSize: " + fileSize + ", progress: " + progress + "]";
  }
}
