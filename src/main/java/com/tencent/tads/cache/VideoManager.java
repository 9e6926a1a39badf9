/*
 * Caches splash-ad videos keyed by vid. On Wi-Fi, and on devices whose level meets the configured
 * minimum, loadResource gathers distinct playVid values and drops those already complete on disk.
 * It then asks VideoListFetcher for records, reports vids that got none, and reconciles each
 * record with its CacheRecord row. Finally it queues one FodderFetcher per video, with a shared
 * halfway callback. Files are the vid plus ".mp4" under the internal path, with ".tmp" while in
 * progress and a copy in an external ".spv" folder. validateFileForReason checks the record's
 * completeness and then the file's MD5.
 */
package com.tencent.tads.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.HttpRequestQueue;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.splash.SplashManager;
import com.tencent.tads.utility.DeviceUtil;
import com.tencent.tads.utility.SplashPreferences;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class VideoManager extends FodderCacheManager
{
    /**
     * Built when the class loads; if TadUtil.CONTEXT is null then, path stays null and
     * loadResource returns without downloading.
     */
    private static final VideoManager instance = new VideoManager();

    private VideoManager()
    {
        fileSuffix = ".mp4";
        // 50 MiB internal and 100 MiB external limits, kept in the inherited fields.
        internalMaxSize = 50 * 1024 * 1024L;
        externalMaxSize = 2 * internalMaxSize;
        if (TadUtil.CONTEXT != null)
        {
            File filesDir = TadUtil.CONTEXT.getFilesDir();
            if (filesDir != null)
            {
                path = filesDir.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_video" + PATH_DIV;
            }
        }
        try
        {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            if (!TextUtils.isEmpty(storagePath))
            {
                // Left null if external storage throws, so getExternalFilePath returns null.
                externalPath = storagePath + PATH_DIV + "tad" + PATH_DIV + ".spv" + PATH_DIV;
            }
        }
        catch (Throwable e)
        {
            SLog.e("TadVideoManager", "getExternalStorageDirectory error.", e);
        }
        SLog.d("TadVideoManager", "TadVideoManager: " + path);
    }

    public static VideoManager getInstance()
    {
        return instance;
    }

    /**
     * 加载视频
     *
     * @param orderArrayList
     */
    public synchronized void loadResource(ArrayList<TadOrder> orderArrayList)
    {
        // 检查设备等级以及订单列表
        if (!isDeviceSupported() || TadUtil.isEmpty(orderArrayList))
        {
            // Also reached when isDeviceSupported is false, which computes and stores the device
            // level on its first run.
            SLog.d("TadVideoManager", "loadResource, can not play video or list is empty, return.");
            return;
        }

        // 这里判断是否确认是wifi环境
        if (TadUtil.isWifi() && path != null)
        {
            // The method is synchronized on the singleton, so overlapping calls run one after
            // another and do not interleave their database and queue work.
            HashMap<String, TadOrder> tadOrderMap = new HashMap<String, TadOrder>();
            ArrayList<String> vids = new ArrayList<String>();
            SLog.d("TadVideoManager", "loadResource, Video, order list size: " + orderArrayList.size());
            for (TadOrder order : orderArrayList)
            {
                SLog.d("TadVideoManager", "loadResource, Video, playVid: " + order.playVid);
                // Orders with an empty playVid are ignored, and for repeated vids the first order
                // is the one kept in tadOrderMap.
                if (!TextUtils.isEmpty(order.playVid) && !vids.contains(order.playVid))
                {
                    vids.add(order.playVid);
                    tadOrderMap.put(order.playVid, order);
                }
            }

            if (TadUtil.isEmpty(vids))
            {
                SLog.d("TadVideoManager", "loadResource, vids is empty, return.");
                return;
            }

            // 确保缓存目录存在
            File mPath = new File(path);
            // The cache directory is created up front; if it neither exists nor can be made, no
            // video is queued.
            if (!mPath.exists() && !mPath.mkdirs())
            {
                SLog.d("TadVideoManager", "loadResource, mkdirs failed, return.");
                return;
            }

            // 首先过滤去重修改
            HashSet<String> vidsHashSet = new HashSet<String>();
            // vids already has no repeats after the contains check above, so this pass only puts
            // it in the set's iteration order.
            vidsHashSet.addAll(vids);
            vids.clear();
            vids.addAll(vidsHashSet);
            // 过滤掉本地已经下载完成的vid
            filterDownloadedItems(vids);

            if (TadUtil.isEmpty(vids))
            {
                SLog.d("TadVideoManager", "loadResource, after filterDownloadedItem, vids is empty, return.");
                return;
            }

            // 获取vid对应的视频信息
            String getvMind = TextUtils.join("|", vidsHashSet);
            SLog.d("TadVideoManager", "getvMind: " + getvMind);
            VideoListFetcher videoListFetcher = new VideoListFetcher(getvMind);
            ArrayList<CacheRecord> items = videoListFetcher.fetch();
            SLog.d("TadVideoManager", "items: " + items);
            for (String vid : vids)
            {
                // A vid still to download with no record in the response is reported with code
                // 1056 for its order.
                boolean bCanPlay = false;
                for (CacheRecord item : items)
                {
                    if (!TextUtils.isEmpty(vid) && vid.equals(item.videoId))
                    {
                        bCanPlay = true;
                    }
                }
                if (!bCanPlay)
                {
                    TadOrder order = tadOrderMap.get(vid);
                    SLog.d("TadVideoManager", "loadResource, vid to video error, vid: " + vid +
                            ", order: " + order);
                    if (order != null)
                    {
                        SplashReporter.getInstance().fillResourceCheck(1056, order);
                    }
                }
            }
            // 只保留仍需下载的vid对应的视频
            if (!TadUtil.isEmpty(items))
            {
                // Keeps only records whose vid still needs downloading, which drops results for
                // already-cached vids.
                for (Iterator<CacheRecord> iterator = items.iterator(); iterator.hasNext(); )
                {
                    CacheRecord cacheRecord = iterator.next();
                    if (!vids.contains(cacheRecord.videoId))
                    {
                        iterator.remove();
                    }
                }
            }

            if (TadUtil.isEmpty(items))
            {
                SLog.d("TadVideoManager", "loadResource, videos is empty, return.");
                return;
            }

            // Same shared-counter scheme as images. Example: 3 videos give halfListSize 1, so the
            // listener is tried after the second completion.
            final int urlListSize[] = new int[]{items.size()};
            final int halfListSize = urlListSize[0] / 2;
            final boolean callBackTag[] = new boolean[]{false};

            SLog.d("TadVideoManager", "loadResource, Video, video list size: " + items.size());
            for (CacheRecord item : items)
            {
                // Reconciles with the stored row. With no row, the fetched record is inserted. A
                // row with progress but neither final nor temporary file is overwritten, and so is
                // one whose MD5 differs. When only the URL differs, just the URL is updated.
                // Otherwise the stored row, with its progress, drives the download.
                CacheRecord cacheRecord = CacheRecord.findByVid(item.videoId);
                String name = getFilePath(item.videoId);
                String tmpName = getTmpFilePath(item.videoId);
                String logName = getExternalFilePath(item.videoId);

                if (cacheRecord == null)
                {
                    // Insert DB
                    item.insert();
                    cacheRecord = item;
                }
                else if (name != null && cacheRecord.progress > 0 &&
                        !(new File(name).exists()) && !(new File(tmpName).exists()))
                {
                    // 记录显示已有下载进度，但缓存文件和临时文件都不存在，重新写入记录
                    cacheRecord = item;
                    item.update();
                }
                else if (!TadUtil.isSameIgnoreCase(cacheRecord.md5, item.md5))
                {
                    // Update DB
                    cacheRecord = item;
                    item.update();
                }
                else if (!TadUtil.isSameIgnoreCase(cacheRecord.url, item.url))
                {
                    // Update DB
                    cacheRecord.url = item.url;
                    cacheRecord.updateUrl();
                }

                // The order passed along is looked up by the reconciled record's vid and may be
                // null if no order had that playVid.
                FodderFetcher task = new FodderFetcher(tadOrderMap.get(cacheRecord.videoId),
                        cacheRecord, name, tmpName, logName, 1,
                        new FodderFetcher.FodderCallback()
                        {
                            @Override
                            public void onFodderReady(String filePath)
                            {
                                urlListSize[0] -= 1;
                                SLog.d("TadVideoManager", "Video cache rest: " + urlListSize[0]);
                                // Fires once, when the remaining count first drops to half; if no
                                // listener is registered, the flag stays unset and later
                                // completions retry.
                                if (urlListSize[0] <= halfListSize && !callBackTag[0])
                                {
                                    // 切割到下载一半的时候，尝试通知一次外部回调
                                    SplashManager.OnOrderCacheUpdateListener listener =
                                            SplashManager.getOnOrderCacheUpdateListener();
                                    if (listener != null)
                                    {
                                        listener.onCacheUpdate(1);
                                        callBackTag[0] = true;
                                    }
                                }
                            }
                        });
                HttpRequestQueue.getInstance().addTask(task);
                SLog.d("TadVideoManager", "loadResource, addRunnableTask Video, name: " + name +
                        ", tmpName: " + tmpName);
            }
        }
        else
        {
            SLog.d("TadVideoManager", "loadResource, not wifi or path == null, return.");
        }
    }

    // 这里这个方法主要是过滤掉已经下载完成，不需要处理的vid
    private void filterDownloadedItems(ArrayList<String> vids)
    {
        // 去除已经有本地缓存的vid
        if (!TadUtil.isEmpty(vids))
        {
            // A Throwable ends the loop early, leaving the remaining vids in the list so they go
            // on to be fetched.
            try
            {
                for (Iterator<String> iterator = vids.iterator(); iterator.hasNext(); )
                {
                    CacheRecord cacheRecord = CacheRecord.findByVid(iterator.next());
                    // A vid is removed only when its record is complete and the final file exists;
                    // a complete record without a file stays in the list and is downloaded again.
                    if (cacheRecord != null && cacheRecord.isComplete(true))
                    {
                        String name = getFilePath(cacheRecord.videoId);
                        if (name != null && new File(name).exists())
                        {
                            iterator.remove();

                            // 尝试将已下载的文件复制到外部共享目录
                            String filePath = getFilePath(cacheRecord.videoId);
                            String externalFilePath = getExternalFilePath(cacheRecord.videoId);
                            SLog.d("TadVideoManager", "filterDownloadedItem, " +
                                    "video file is already downloaded, try copyFileToSharedPath");
                            FodderFetcher.copyFileToSharedPath(cacheRecord.videoId, 1,
                                    externalFilePath, filePath);
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                SLog.e("TadVideoManager", "filterDownloadedItem error.", e);
            }
        }
    }

    /**
     * 获取视频缓存的本地全路径
     *
     * @param videoId 视频vid
     */
    public String getFilePath(String videoId)
    {
        // The raw vid names the file, unlike images which use an MD5; example: vid "abc" gives
        // path + "abc.mp4".
        return path == null ? null : path + videoId + fileSuffix;
    }

    public String getTmpFilePath(String videoId)
    {
        String filePath = getFilePath(videoId);
        return filePath == null ? null : filePath + ".tmp";
    }

    /**
     * 获取打入外存的本地全路径
     *
     * @param videoId 视频vid
     */
    public String getExternalFilePath(String videoId)
    {
        return externalPath == null ? null : externalPath + videoId + fileSuffix;
    }

    /**
     * 验证视频文件的完整性
     *
     * @param videoId      视频vid
     * @param mediaLocalUrl 本地视频文件路径，为空时使用默认缓存路径
     * @return 校验结果
     */
    public int validateFileForReason(String videoId, String mediaLocalUrl)
    {
        // Results: -3 when no record exists, -2 when the record is not complete, 0 when no file
        // name is available, otherwise whatever validateFileMd5 returns for the record's MD5.
        CacheRecord cacheRecord = CacheRecord.findByVid(videoId);
        SLog.d("TadVideoManager", "validateFileForReason, video: " + cacheRecord);
        if (cacheRecord == null)
        {
            SLog.d("TadVideoManager", "key not found.");
            return -3;
        }
        else if (!cacheRecord.isComplete(true))
        {
            SLog.d("TadVideoManager", "file not finished.");
            return -2;
        }
        // A non-empty mediaLocalUrl is checked instead of the default cache file.
        String name = !TextUtils.isEmpty(mediaLocalUrl) ?
                mediaLocalUrl : getFilePath(videoId);
        if (name == null)
        {
            SLog.d("TadVideoManager", "validate file name error, "
                    + "name: " + name);
            return 0;
        }
        // 用记录中的md5对保存文件进行比对
        return validateFileMd5(name, cacheRecord.md5);
    }

    public int validateFile(String videoId)
    {
        return validateFileForReason(videoId, null);
    }

    public boolean isDeviceSupported()
    {
        int defaultLevel = SplashPreferences.getInstance(TadUtil.CONTEXT).getDeviceLevel();
        SLog.d("TadVideoManager", "getSystemDeviceLevel: " + defaultLevel);
        // A stored level of 0 counts as unset, so the level is measured with DeviceUtil once and
        // saved for later calls.
        if (defaultLevel == 0)
        {
            defaultLevel = DeviceUtil.getDeviceLevel();
            SLog.d("TadVideoManager", "putSystemDeviceLevel: " + defaultLevel);
            SplashPreferences.getInstance(TadUtil.CONTEXT).setDeviceLevel(defaultLevel);
        }
        // Supported when the device level is at least the minimum level from TadConfig.
        return defaultLevel >= TadConfig.getInstance().getDeviceLevel();
    }

    public boolean deleteFile(String videoId)
    {
        if (TextUtils.isEmpty(videoId))
        {
            return false;
        }

        String fileName = getFilePath(videoId);
        // Returns File.delete's result, so an absent file yields false here, unlike
        // ImageManager.deleteFile.
        return new File(fileName).delete();
    }

    public boolean deleteExternalFile(String videoId)
    {
        if (TextUtils.isEmpty(videoId))
        {
            return false;
        }

        String fileName = getExternalFilePath(videoId);
        // A null external path (no external storage) returns false without touching the disk.
        return fileName != null && new File(fileName).delete();
    }
}
