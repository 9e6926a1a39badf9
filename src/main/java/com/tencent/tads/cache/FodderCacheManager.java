/*
 * Base for fodder caches: subclasses set an internal directory, an optional external one, size
 * caps and a file suffix, then reuse the trimming, md5 checking and priority lookup here.
 * updateCache trims both directories, first by file age and then by total size.
 * generatePriorityMap builds one static map from resource or video ids to integer priorities,
 * shared by every subclass and read through getPriorityById. validateFileMd5 compares a downloaded
 * file with an expected md5, deleting it on mismatch and refreshing its modification time on a
 * match.
 */
package com.tencent.tads.cache;

import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadLocItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.FileSorter;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class FodderCacheManager {
  
  protected String path; //files/下的目录
  protected String externalPath; //sdcard/下的缓存路径
  protected long externalMaxSize;
  protected long internalMaxSize;
  protected String fileSuffix;
  /**
   * Filled lazily by getExpireMillis; 0 or less means not computed yet.
   */
  protected long cacheExpireMillis;
  
  /**
   * Static, so one map serves all subclasses; it stays null until a generation yields entries and
   * is then replaced whole.
   */
  private static Map<String, Integer> priorityMap;
  
  public static final String PATH_DIV = File.separator;
  /**
   * Appended to a final file path to name a download still in progress.
   */
  protected final String tmpSuffix = ".tmp";
  
  public void updateCache() {
    trimDirectory(path, internalMaxSize);
    trimDirectory(externalPath, externalMaxSize);
  }
  
  /**
   * Expiry runs first, so the size check below only counts files that survived it. A missing,
   * empty or non-directory path is ignored.
   */
  protected final void trimDirectory(String dirPath, long maxSize) {
    SLog.d("TadFodderManager", "updateCache, dirPath: " + dirPath);
    
    if (TextUtils.isEmpty(dirPath)) {
      return;
    }
    
    File dir = new File(dirPath);
    if (dir == null || !dir.exists() || !dir.isDirectory()) {
      SLog.d("TadFodderManager", "updateCache, dir not exist, return.");
      return;
    }
    
    //delete timeout cache files
    File[] files = dir.listFiles();
    long currentTime = System.currentTimeMillis();
    if (files != null) {
      for (File file : files) {
        if (file != null) {
          long lastModified = file.lastModified();
          if ((currentTime - lastModified) > getExpireMillis()) {
            file.delete();
            SLog.d("TadFodderManager", "updateCache, file expired, fileName: " + file.getName());
          }
        }
      }
    }
    
    //delete files if exceed max size
    long dirSize = getDirSize(dirPath);
    SLog.d("TadFodderManager", "updateCache, splashUsedCacheSize: " + dirSize + ", maxSize: " + maxSize);
    // Files go in the order FileSorter.sortByLastModified leaves them. Example: maxSize 100 and
    // three files of 40 give 120; deleting the first brings it to 80 and the loop stops.
    if (dirSize > maxSize) {
      File tmpDir = new File(dirPath);
      File[] tmpFiles = null;
      if (tmpDir.exists()) {
        tmpFiles = tmpDir.listFiles();
        if (tmpFiles != null) {
          FileSorter.sortByLastModified(tmpFiles);
        }
      }
      if (tmpFiles != null) {
        int len = tmpFiles.length;
        for (int i = 0; i < len; i++) {
          File file = tmpFiles[i];
          if (file != null) {
            SLog.d("TadFodderManager", "updateCache, file deleted: " + file.getName());
            // The length is taken before the delete so the subtraction uses the file's real size.
            dirSize -= file.length();
            file.delete();
          }
          if (dirSize <= maxSize) {
            break;
          }
        }
      }
    }
  }
  
  public final String getMd5FromUrl(String url) {
    String md5 = null;
    if (!TextUtils.isEmpty(url)) {
      int idx = url.indexOf("?md5=");
      if (idx < 0) {
        idx = url.indexOf("&md5=");
      }
      if (idx > 0) {
        md5 = url.substring(idx + "?md5=".length());
      }
    }
    return md5;
  }
  
  /**
   * Sums the lengths of the directory's immediate entries; a missing directory counts as 0.
   */
  protected final long getDirSize(String dirPath) {
    long size = 0;
    File dir = new File(dirPath);
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) {
          size += file.length();
        }
      }
    }
    return size;
  }
  
  /**
   * Days from TadConfig become milliseconds, e.g. 3 days gives 259,200,000. A non-positive result
   * falls back to 7 days, 604,800,000. Once positive, the value is kept and the config is not read
   * again.
   */
  protected long getExpireMillis() {
    if (cacheExpireMillis <= 0) {
      long days = TadConfig.getInstance().getCacheExpiredTime();
      cacheExpireMillis = days * 24L * 60L * 60L * 1000L;
      if (cacheExpireMillis <= 0) {
        cacheExpireMillis = 7L * 24L * 60L * 60L * 1000L;
      }
    }
    return cacheExpireMillis;
  }
  
  /**
   * Entries are walked in SplashKeyComparator order. The first gets base size*10 and each later
   * one 10 less. Each matching order adds resourceUrl0 at base+5, playVid at base+3 for subType 1,
   * and resourceUrl1 at base+1 for subType 2. With three entries, a video of the first scores 33
   * and a resource of the second 25.
   */
  public static void generatePriorityMap(HashMap<String, TadLocItem> splashMap, ArrayList<TadOrder> orderList) {
    if (TadUtil.isEmpty(splashMap) || TadUtil.isEmpty(orderList)) {
      SLog.d("TadFodderManager", "generatePriorityMap, splashMap or orderList is empty.");
      return;
    }
    
    Map<String, TadLocItem> sortedSplashMap = new TreeMap<String, TadLocItem>(new SplashKeyComparator());
    sortedSplashMap.putAll(splashMap);
    if (TadUtil.isEmpty(sortedSplashMap)) {
      return;
    }
    
    Map<String, Integer> creativePriorityMap = new HashMap<String, Integer>();
    int mapIdx = sortedSplashMap.size();
    for (Map.Entry<String, TadLocItem> entry : sortedSplashMap.entrySet()) {
      SLog.d("TadFodderManager", "generatePriorityMap, sortedSplashMap key: " + entry.getKey());
      TadLocItem locItem = entry.getValue();
      String[] orderArr = locItem == null ? null : locItem.getOidArray();
      // an entry without orders ends the generation without publishing a map
      if (TadUtil.isEmpty(orderArr)) {
        return;
      }
      int orderListSize = orderList.size();
      int basePriority = mapIdx * 10;
      mapIdx--;
      int len = orderArr.length;
      for (int i = 0; i < len; i++) {
        String orderId = orderArr[i];
        if (TextUtils.isEmpty(orderId) || "55".equals(orderId)) {
          continue;
        }
        // Every order whose oid matches is used, so several orders sharing an oid each contribute.
        for (int j = 0; j < orderListSize; j++) {
          TadOrder order = orderList.get(j);
          if (!orderId.equals(order.oid)) {
            continue;
          }
          switch (order.subType) {
            case 0:
              String creativeId = order.resourceUrl0;
              if (!TextUtils.isEmpty(creativeId)) {
                // An id that is already mapped keeps the value from its first appearance, even if
                // a later slot would rank it higher.
                if (!creativePriorityMap.containsKey(creativeId)) {
                  int priority = basePriority + 5;
                  creativePriorityMap.put(creativeId, priority);
                }
              }
              break;
            case 1:
              String creativeId1 = order.resourceUrl0;
              if (!TextUtils.isEmpty(creativeId1)) {
                if (!creativePriorityMap.containsKey(creativeId1)) {
                  int priority = basePriority + 5;
                  creativePriorityMap.put(creativeId1, priority);
                }
              }
              String videoId = order.playVid;
              if (!TextUtils.isEmpty(videoId)) {
                if (!creativePriorityMap.containsKey(videoId)) {
                  int priority = basePriority + 3;
                  creativePriorityMap.put(videoId, priority);
                }
              }
              break;
            case 2:
              String creativeId2 = order.resourceUrl0;
              if (!TextUtils.isEmpty(creativeId2)) {
                if (!creativePriorityMap.containsKey(creativeId2)) {
                  int priority = basePriority + 5;
                  creativePriorityMap.put(creativeId2, priority);
                }
              }
              String resourceUrl1 = order.resourceUrl1;
              if (!TextUtils.isEmpty(resourceUrl1)) {
                if (!creativePriorityMap.containsKey(resourceUrl1)) {
                  int priority = basePriority + 1;
                  creativePriorityMap.put(resourceUrl1, priority);
                }
              }
              break;
          }
        }
      }
    }
    
    // An empty result leaves any earlier map in place.
    if (!TadUtil.isEmpty(creativePriorityMap)) {
      priorityMap = creativePriorityMap;
      SLog.d("TadFodderManager", "generatePriorityMap, creativePriorityMap: " + priorityMap);
    }
  }
  
  /**
   * An unknown id, or a call before any map exists, gives 0, which is below every generated
   * priority; the lowest is 11.
   */
  public static int getPriorityById(String id) {
    int priority = 0;
    
    if (priorityMap != null) {
      Object priorityObj = priorityMap.get(id);
      if (priorityObj instanceof Integer) {
        priority = (Integer)priorityObj;
      }
    }
    SLog.d("TadFodderManager", "getPriorityById, id: " + id + ", priority: " + priority);
    
    return priority;
  }
  
  protected boolean fileExists(File file) {
    return file == null ? false : file.exists();
  }
  
  
  /**
   * @param fileName
   * @param destMd5
   * @return
   *   0 : 文件不存在
   *   1 : md5相同或无需校验md5
   *  -1 : md5不同
   */
  protected int validateFileMd5(String fileName, String destMd5) {
    int ret;
    
    File cacheFolder = new File(fileName);
    if (!cacheFolder.exists()) {
      /*下载文件不存在*/
      SLog.d("TadFodderManager", "validateFileMd5, return 0, file not exist.");
      return 0;
    } else if (TextUtils.isEmpty(destMd5)) {
      /*未提供MD5, 不校验, 直接返回成功*/
      SLog.d("TadFodderManager", "validateFileMd5, return 1, no destMd5.");
      return 1;
    }
    // Reached only with a non-empty expected md5; the comparison ignores case.
    String md5 = TadUtil.toMd5(cacheFolder);
    if (destMd5.equalsIgnoreCase(md5)) {
      ret = 1;  //校验成功
      SLog.d("TadFodderManager", "validateFileMd5 succeed");
      // Setting lastModified to now restarts the file's age for the expiry pass in trimDirectory.
      cacheFolder.setLastModified(System.currentTimeMillis());
    } else {
      ret = -1; //校验失败
      cacheFolder.delete();
      SLog.d("TadFodderManager", "validateFileMd5 failed");
    }
    return ret;
  }
}
