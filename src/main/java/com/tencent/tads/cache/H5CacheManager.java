/*
 * Singleton that fetches H5 zip packages named by orders' resourceUrl1 into an internal directory,
 * with a matching path on external storage. loadResources gathers distinct URLs and drops those
 * already complete on disk. It then reconciles each URL's CacheRecord with the database and queues
 * one FodderFetcher per URL, counted by a shared H5CacheCounter. Each file is named by the md5 of
 * its URL, which is also the record's vid.
 */
package com.tencent.tads.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.HttpRequestQueue;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class H5CacheManager extends FodderCacheManager {
    
  //files/tad_cache/splash_h5/md5.zip
  private H5CacheManager() {
    // Caps of 50 MiB internal and 100 MiB external, applied by updateCache through trimDirectory.
    fileSuffix = ".zip";
    internalMaxSize = 50 * 1024 * 1024;
    externalMaxSize = 100 * 1024 * 1024;
    
    Context cxt = TadUtil.CONTEXT;
    if (cxt != null) {
      File cacheFolder = cxt.getFilesDir();
      if (cacheFolder != null) {
        path = cacheFolder.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_h5" + PATH_DIV;
      }
    }
    
    // Reading external storage may throw; externalPath then stays null and getSharedFilePath
    // returns null.
    try {
      String sdcardDir = Environment.getExternalStorageDirectory().getPath();
      if (!TextUtils.isEmpty(sdcardDir)) {
        externalPath = sdcardDir + PATH_DIV + "tad" + PATH_DIV + ".sph" + PATH_DIV; 
      }
    } catch (Throwable e) {
      SLog.e("TadH5Manager", "getExternalStorageDirectory error.", e);
    }
    
    SLog.d("TadH5Manager", "TadH5Manager: " + path);
  }

  public static H5CacheManager getInstance() {
    return instance;
  }

  /**
   * Needs API level 11 or higher, a non-empty list, TadUtil.isWifi and an internal path, otherwise
   * nothing is queued. Synchronized, so two calls on the instance run one after the other.
   */
  public synchronized void loadResources(ArrayList<TadOrder> orders) {
    if (!isSdkSupported() || TadUtil.isEmpty(orders)) {
      SLog.d("TadH5Manager", "loadResource, can not play H5 or list is empty, return.");
      return;
    } else if (!TadUtil.isWifi() || path == null) {
      SLog.d("TadH5Manager", "loadResource, not wifi or path == null, return.");
      return;
    }
    
    HashMap<String, TadOrder> urlOrderMap = new HashMap<String, TadOrder>();
    ArrayList<String> urlList = new ArrayList<String>();
    SLog.d("TadH5Manager", "loadResource, H5, order list size: " + orders.size());
    for (TadOrder order : orders) {
      SLog.d("TadH5Manager", "loadResource, H5, resourceUrl1: " + order.resourceUrl1);
      // Only the first order seen for a URL is kept in urlOrderMap and passed to its fetcher.
      if (TadUtil.isHttpUrl(order.resourceUrl1) && !urlList.contains(order.resourceUrl1)) {
        urlList.add(order.resourceUrl1);
        urlOrderMap.put(order.resourceUrl1, order);
      }
    }
    
    if (TadUtil.isEmpty(urlList)) {
      SLog.d("TadH5Manager", "loadResource, urls is empty, return.");
      return;
    }
    File cacheFolder = new File(path);
    boolean exists = cacheFolder.exists();
    boolean mkdirs = false;
    if (!exists) {
      mkdirs = cacheFolder.mkdirs();
    }
    
    if (exists || mkdirs) {
      // urlList already has no duplicates here; this pass can only reorder it.
      HashSet<String> h5Set = new HashSet<String>();
      h5Set.addAll(urlList);
      urlList.clear();
      urlList.addAll(h5Set);
      
      filterDownloadedItems(urlList);
      
      // Taken after filtering, so packages already on disk do not count; e.g. 4 pending URLs give
      // threshold 2.
      final boolean[] splashPrepared = new boolean[]{false};
      final int counter[] = new int[]{urlList.size()};
      final int threshold = counter[0] / 2;
      SLog.d("TadH5Manager", "loadResource, H5, url list size: " + urlList.size());
      for (String fodUrl : urlList) {
        String videoId = TadUtil.toMd5(fodUrl);
        String md5 = getMd5FromUrl(fodUrl);
        CacheRecord record = new CacheRecord(videoId, md5, fodUrl);
        CacheRecord dbRecord = CacheRecord.findByVid(videoId);
        String name = getFilePath(record.videoId);
        String tmpName = getTmpFilePath(record.videoId);
        String sharePath = getSharedFilePath(record.videoId);
        if (dbRecord != null) {
          // A row claiming progress while neither final nor temp file exists is overwritten with
          // the fresh record (progress 0, size 0). A changed md5 is reset the same way. Otherwise
          // the stored record, with its progress and size, goes to the fetcher.
          if (name != null && dbRecord.progress > 0 && !new File(name).exists() && !(new File(tmpName).exists())) {
            record.update();
          } else if (!TadUtil.isSameIgnoreCase(dbRecord.md5, record.md5)) {
            record.update();
          } else {
            record  = dbRecord;
          }
        } else {
          record.insert();
        }
        FodderFetcher runnable = new FodderFetcher(urlOrderMap.get(fodUrl), record, name, 
            tmpName, sharePath, 2, 
            new H5CacheCounter(this, counter, threshold, splashPrepared));
        HttpRequestQueue.getInstance().addRunnableTask(runnable);
        SLog.d("TadH5Manager", "loadResource, addRunnableTask H5, name: " + name + ", tmpName: " + tmpName);
      }
    }
  }
  
  /**
   * Drops URLs whose record is complete (md5 not required) and whose final file exists. For each
   * one it calls FodderFetcher.copyFileToSharedPath with the shared and final paths instead of
   * downloading. Unknown or incomplete URLs stay in the list.
   */
  private void filterDownloadedItems(ArrayList<String> urls) {
    if (TadUtil.isEmpty(urls)) {
      return;
    }
    
    for (Iterator<String> iterator = urls.iterator(); iterator.hasNext();) {
      String url = iterator.next();
      String videoId = TadUtil.toMd5(url);
      CacheRecord record = CacheRecord.findByVid(videoId);
      if (record == null || !record.isComplete(false)) {
        continue;
      }
    
      String fileFullName = getFilePath(record.videoId);
      if (fileFullName != null && new File(fileFullName).exists()) {      
        iterator.remove();
        String fileName = getFilePath(record.videoId);
        String sharePath = getSharedFilePath(record.videoId);
        SLog.d("TadH5Manager", "filterDownloadedItem, h5 file is already downloaded, try copyFileToSharedPath");
        FodderFetcher.copyFileToSharedPath(videoId, 2, 
            sharePath, fileName);
      }
    }
  }
  
  /**
   * e.g. videoId "abc" gives path + "abc.zip", and the temp name is "abc.zip.tmp".
   */
  public String getFilePath(String videoId) {
    return path == null ? null : path + videoId + fileSuffix;
  }

  public String getTmpFilePath(String videoId) {
    String filePath = getFilePath(videoId);
    return filePath == null ? null : filePath + tmpSuffix;
  }
  
  public String getSharedFilePath(String videoId) {
    return externalPath == null ? null : externalPath + videoId + fileSuffix;
  }
  
  public int validateFile(String fileName) {
    return validateFileForReason(fileName, null);
  }
  
  /**
   * The first argument serves as the CacheRecord vid; filePath defaults to getFilePath of it.
   * Returns 0 when there is no row or it is incomplete, otherwise the 0, 1 or -1 of
   * validateFileMd5. An empty stored md5 returns 1 once the file exists.
   */
  public int validateFileForReason(String fileName, String filePath) {
    int ret = 0;
    CacheRecord h5Res = CacheRecord.findByVid(fileName);
    if (h5Res == null) {
      SLog.d("TadH5Manager", "validateFileForReason, h5Res == null, return 0.");
      return ret;
    } else if (!h5Res.isComplete(false)) {
      SLog.d("TadH5Manager", "validateFileForReason, file is not finished, return 0.");
      return ret;
    }
    if (TextUtils.isEmpty(filePath)) {
      filePath = getFilePath(fileName);
    }
    ret = validateFileMd5(filePath, h5Res.md5);
    return ret;
  }
  
  public boolean isSdkSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }
  
  /**
   * Checks only that the final file exists under the internal path, without reading the database
   * or hashing the file.
   */
  public boolean isCached(String resourceUrl1) {
    if (TextUtils.isEmpty(resourceUrl1)) {
      return false;
    }
    String md5 = TadUtil.toMd5(resourceUrl1);
    String filePath = getFilePath(md5);
    return filePath != null && fileExists(new File(filePath));
  }
  
  public boolean isSharedCached(String resourceUrl1) {
    if (TextUtils.isEmpty(resourceUrl1)) {
      return false;
    }
    String md5 = TadUtil.toMd5(resourceUrl1);
    String filePath = getSharedFilePath(md5);
    return fileExists(new File(filePath));
  }
  
  /**
   * Built during class initialisation, so the constructor reads TadUtil.CONTEXT at that moment; a
   * null context leaves path null and loadResources returns early.
   */
  private static final H5CacheManager instance = new H5CacheManager();
}
