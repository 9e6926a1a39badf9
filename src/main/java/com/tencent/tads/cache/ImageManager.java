/*
 * Manages the on-disk cache of splash images. loadResource turns orders into download items
 * (SharpP when supported and present, JPEG otherwise) and queues one FodderFetcher per item, all
 * sharing one ImageCountListener counter. Each URL maps to internal, temporary and external paths
 * named by the URL's MD5 under a per-type directory. Validity checks hand a file path and an
 * expected MD5 to validateFileMd5. updateCache trims the directories by size, drops database rows
 * with no matching file in the JPEG directories, and ensures a .nomedia file in the external root.
 */
package com.tencent.tads.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.http.HttpRequestQueue;
import com.tencent.tads.utility.AdHttpUtils;
import com.tencent.tads.utility.SharpPMd5Database;
import com.tencent.tads.utility.SharpPMd5Database.SharpPMd5Info;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageManager extends FodderCacheManager
{
    /**
     * Built when the class loads, so the constructor reads TadUtil.CONTEXT at that moment; if it
     * is null then, path, sharpPDir and jpegDir stay null and getFilePath returns null for every
     * URL.
     */
    private static final ImageManager instance = new ImageManager();
    /**
     * Set together with path, so these are non-null exactly when path is.
     */
    private String sharpPDir, jpegDir;
    /**
     * externalRootDir is the shared "tad" folder; externalPath (".spi") and the two per-type
     * folders sit below it and are set only when externalRootDir is.
     */
    private String externalJpegDir, externalSharpPDir, externalRootDir;

    private ImageManager()
    {
        fileSuffix = ".pic";
        // Internal budget is 50 MiB (52,428,800 bytes) and external twice that (104,857,600
        // bytes); updateCache applies each budget to every directory of its kind separately.
        internalMaxSize = 50 * 1024 * 1024L;
        externalMaxSize = 2 * internalMaxSize;
        if (TadUtil.CONTEXT != null)
        {
            File filesDir = TadUtil.CONTEXT.getFilesDir();
            if (filesDir != null)
            {
                path = filesDir.getAbsolutePath() + PATH_DIV + "tad_cache" + PATH_DIV + "splash_img" + PATH_DIV;
                sharpPDir = path + "sharpp" + PATH_DIV;
                jpegDir = path + "jpeg" + PATH_DIV;
            }
        }
        // If reading external storage throws, the external fields stay null, so
        // getExternalFilePath returns null and updateCache skips the external directories.
        try
        {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            if (!TextUtils.isEmpty(storagePath))
            {
                externalRootDir = storagePath + PATH_DIV + "tad" + PATH_DIV;
                externalPath = externalRootDir + ".spi" + PATH_DIV;
                externalSharpPDir = externalPath + "sharpp" + PATH_DIV;
                externalJpegDir = externalPath + "jpeg" + PATH_DIV;
            }
        }
        catch (Throwable e)
        {
            SLog.e("TadImageManager", "getExternalStorageDirectory error.", e);
        }
        SLog.d("TadImageManager", "TadImageManager: " + path);
    }

    public static ImageManager getInstance()
    {
        return instance;
    }

    /**
     * 加载图片
     *
     * @param orderArrayList
     */
    public void loadResource(ArrayList<TadOrder> orderArrayList)
    {
        if (TadUtil.isEmpty(orderArrayList))
        {
            SLog.d("TadImageManager", "loadResource, Image, list is empty, return.");
            return;
        }

        // contains() uses DownloadItem.equals, which compares only the URL, so orders sharing a
        // URL yield one download tied to the first such order.
        ArrayList<DownloadItem> urlList = new ArrayList<DownloadItem>();
        // Type codes: 1 is a SharpP image and 2 is a JPEG image; they pick the directory in
        // getFilePath and getExternalFilePath.
        boolean bSupportSharpP = SplashHighSpeedFileUtils.useSharpP();
        SLog.d("TadImageManager", "loadResource, Image, order list size: " + orderArrayList.size() +
                ", isSupportSharpP: " + bSupportSharpP);
        for (TadOrder order : orderArrayList)
        {
            SLog.d("TadImageManager", "loadResource, Image, resourceUrl0: " + order.resourceUrl0 +
                    ", sharpPUrl: " + order.sharpPUrl);
            // 如果支持sharpP，优先在sharpP图中查找
            if (bSupportSharpP)
            {
                if (TadUtil.isHttpUrl(order.sharpPUrl))
                {
                    DownloadItem item = new DownloadItem(order, order.sharpPUrl, 1);
                    if (!urlList.contains(item))
                    {
                        urlList.add(item);
                    }
                    // Skips the JPEG fallback below, so an order with an http SharpP URL never
                    // also queues its JPEG.
                    continue;
                }
                // 如果sharpP字段为空，则尝试找下jpeg图片资源，优雅降级
                if (TadUtil.isHttpUrl(order.resourceUrl0))
                {
                    DownloadItem item = new DownloadItem(order, order.resourceUrl0, 2);
                    if (!urlList.contains(item))
                    {
                        urlList.add(item);
                    }
                }
            }
            // 不支持sharpP的话，只考虑jpeg图片资源
            else
            {
                if (TadUtil.isHttpUrl(order.resourceUrl0))
                {
                    DownloadItem item = new DownloadItem(order, order.resourceUrl0, 2);
                    if (!urlList.contains(item))
                    {
                        urlList.add(item);
                    }
                }
            }
        }

        if (TadUtil.isEmpty(urlList))
        {
            SLog.d("TadImageManager", "loadResource, Image, urlList is empty, return.");
            return;
        }

        // One-element arrays give every listener of this batch one shared mutable counter and one
        // shared notified flag. Example: 5 items give halfListSize 2, so the third completion
        // notifies; 1 item gives 0, so its only completion notifies.
        final int urlListSize[] = new int[]{urlList.size()};
        final int halfListSize = urlListSize[0] / 2;
        final boolean callBackTag[] = new boolean[]{false};

        SLog.d("TadImageManager", "loadResource, Image, url list size: " + urlList.size());
        for (DownloadItem item : urlList)
        {
            if (item == null || !AdCoreUtils.isHttpUrl(item.url))
            {
                continue;
            }
            String name = getFilePath(item.url, item.type);
            String tmpName = getTmpFilePath(item.url, item.type);
            // logName is the external copy path; it is null when external storage was unavailable
            // and is passed along as is.
            String logName = getExternalFilePath(item.url, item.type);

            // name and tmpName are null only when path is null or the type is neither 1 nor 2;
            // such items are logged and not queued.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(tmpName))
            {
                FodderFetcher task = new FodderFetcher(item.order, item.url, name, tmpName, logName, 0,
                        item.type, new ImageCountListener(this, urlListSize, halfListSize, callBackTag));
                HttpRequestQueue.getInstance().addTask(task);
                SLog.d("TadImageManager", "loadResource, addRunnableTask Image, name: " + name +
                        ", tmpName: " + tmpName + ", imgType: " + item.type);
            }
            else
            {
                SLog.w("TadImageManager", "loadResource, name or tmpName error, "
                        + "name: " + name + ", tmpName: " + tmpName);
            }
        }
    }

    /**
     * 加载图片Bitmap
     *
     * @param filePath 本地文件路径
     * @return 本地文件生成的Bitmap对象。如果本地文件路径为NULL，那么也将为NULL
     */
    public Bitmap loadBitmap(String filePath)
    {
        // 如果文件路径为null，那么也返回null
        return filePath != null ? AdHttpUtils.loadBitmapFromFile(filePath) : null;
    }

    /**
     * 获取图片辅助参数
     *
     * @param imageFile 本地图片文件
     * @return 图片辅助参数
     */
    public BitmapFactory.Options getBitmapOptions(File imageFile)
    {
        // With inJustDecodeBounds set, decodeFile fills only the bounds fields (outWidth,
        // outHeight, outMimeType) and allocates no pixels. For a missing file or a caught decode
        // error, those fields keep their defaults.
        BitmapFactory.Options tBitmapOptions = new BitmapFactory.Options();
        if (imageFile.exists())
        {
            try
            {
                tBitmapOptions.inSampleSize = 1;
                tBitmapOptions.inJustDecodeBounds = true;
                tBitmapOptions.inDither = false;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), tBitmapOptions);
            }
            catch (OutOfMemoryError err)
            {
                err.printStackTrace();
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
            }
        }
        return tBitmapOptions;
    }

    /**
     * 检查本图片文件的资源有效性
     *
     * @param fileUrl      图片对应的文件url
     * @param imgType 图片类型：1代表sharpP图片，2代表jpeg图片
     * @return 文件资源的有效状态
     */
    public int checkFileStatus(String fileUrl, int imgType)
    {
        return checkFileStatusWithName(fileUrl, null, imgType);
    }

    /**
     * 检查本图片文件的资源有效性
     *
     * @param fileUrl      图片对应的文件url
     * @param fileName     图片对应的文件名
     * @param imgType 图片类型：1代表sharpP图片，2代表jpeg图片
     * @return 文件资源的有效状态
     */
    public int checkFileStatusWithName(String fileUrl, String fileName, int imgType)
    {
        if (TextUtils.isEmpty(fileUrl))
        {
            // An empty URL returns 0 without touching the disk.
            return 0;
        }

        // An explicit fileName overrides the computed cache path; the expected MD5 is derived from
        // the URL through getMd5FromUrl.
        return validateFileMd5(!TextUtils.isEmpty(fileName) ? fileName : getFilePath(fileUrl, imgType),
                getMd5FromUrl(fileUrl));
    }

    /**
     * 按数据库中记录的md5检查本地图片文件的有效性
     *
     * @param fileUrl 图片文件url或者地址
     * @return 文件资源的有效状态
     */
    public int checkCachedStatus(String fileUrl)
    {
        if (TextUtils.isEmpty(fileUrl))
        {
            return 0;
        }
        // The row is found by the MD5 of the given string. The same string is then used directly
        // as the file path for validateFileMd5, so callers pass a local path here. With no row,
        // the expected MD5 is null.
        SharpPMd5Info sharpPMd5Info = SharpPMd5Database.getInstance()
                .selectByUrlHash(TadUtil.toMd5(fileUrl));

        return validateFileMd5(fileUrl, sharpPMd5Info != null ? sharpPMd5Info.md5 : null);
    }

    /**
     * 按照md5获取保存的图片资源文件，如果图片类型不正确，则返回null
     *
     * @param fileUrl     图片资源文件url
     * @param imgType 图片类型：1代表sharpP图片，2代表jpeg图片
     * @return 缓存的图片资源文件，如果图片类型不正确，则返回null
     */
    public String getFilePath(String fileUrl, int imgType)
    {
        // Example: type 2 gives jpegDir + md5(url) + ".pic", and type 1 gives the same name under
        // sharpPDir. Any other type, or a null path, returns null.
        String filePath = null;
        if (path != null)
        {
            if (imgType == 2)
            {
                filePath = jpegDir;
            }
            else if (imgType == 1)
            {
                filePath = sharpPDir;
            }
            else
            {
                return filePath;
            }
            filePath += TadUtil.toMd5(fileUrl) + fileSuffix;
        }
        return filePath;
    }

    /**
     * 按照md5获取保存的tmp图片资源文件
     *
     * @param fileUrl     图片资源文件url
     * @param imgType 图片类型：1代表sharpP图片，2代表jpeg图片
     * @return 缓存的tmp图片资源文件，如果获取为null，则返回null
     */
    public String getTmpFilePath(String fileUrl, int imgType)
    {
        String filePath = getFilePath(fileUrl, imgType);
        // The temporary file sits beside the final one, sharing its name plus ".tmp".
        return filePath != null ? filePath + ".tmp" : null;
    }

    /**
     * 按照md5获取保存的图片资源文件，如果图片类型不正确，则返回null
     *
     * @param fileUrl     图片资源文件url
     * @param imgType 图片类型：1代表sharpP图片，2代表jpeg图片
     * @return 外部扩展缓存的图片资源文件，如果图片类型不正确，则返回null
     */
    public String getExternalFilePath(String fileUrl, int imgType)
    {
        // Mirrors getFilePath, rooted at the external ".spi" folders; null when external storage
        // was unavailable or the type is not 1 or 2.
        String filePath = null;
        if (externalPath != null)
        {
            if (imgType == 2)
            {
                filePath = externalJpegDir;
            }
            else if (imgType == 1)
            {
                filePath = externalSharpPDir;
            }
            else
            {
                return filePath;
            }
            filePath += TadUtil.toMd5(fileUrl) + fileSuffix;
        }
        return filePath;
    }

    /**
     * 删除图片资源
     *
     * @param fileUrl     图片文件url
     * @param imgType 图片文件的类型：1代表sharpP图片，2代表jpeg图片
     * @return true: 删除图片文件成功/图片文件不存在; false：删除图片文件身份过程中失败
     */
    public boolean deleteFile(String fileUrl, int imgType)
    {
        if (TextUtils.isEmpty(fileUrl))
        {
            return false;
        }

        String fileName = getFilePath(fileUrl, imgType);
        File file = new File(fileName);
        // Returns true when the file is absent or was deleted, and false only when it exists and
        // deletion fails.
        return !fileExists(file) || file.delete();
    }

    /**
     * 删除扩展存储设备上的图片资源
     *
     * @param fileUrl     文件url
     * @param imgType 图片文件的类型：1代表sharpP图片，2代表jpeg图片
     * @return true: 删除图片文件成功/图片文件不存在; false：删除图片文件身份过程中失败
     */
    public boolean deleteExternalFile(String fileUrl, int imgType)
    {
        if (TextUtils.isEmpty(fileUrl))
        {
            return false;
        }

        String fileName = getExternalFilePath(fileUrl, imgType);
        File file = new File(fileName);
        return !fileExists(file) || file.delete();
    }

    /**
     * 更新缓存文件列表
     */
    @Override
    public void updateCache()
    {
        // 整理各缓存目录
        trimDirectory(jpegDir, internalMaxSize);
        // Each directory is trimmed against its own budget, so the two internal folders together
        // can hold up to twice internalMaxSize.
        trimDirectory(sharpPDir, internalMaxSize);
        trimDirectory(externalJpegDir, externalMaxSize);
        trimDirectory(externalSharpPDir, externalMaxSize);

        /**
         * 将文件夹下的文件与数据库同步, 删除没有对应文件的记录
         */
        String[] dirPath = new String[]{jpegDir, externalJpegDir};
        SLog.d("TadImageManager", "syncMd5Db, dirPath: " + dirPath);
        if (dirPath == null || dirPath.length < 1)
        {
            // dirPath长度应该是大于等于1
            return;
        }

        ArrayList<File> fileList = new ArrayList<File>();
        for (String dir : dirPath)
        {
            SLog.d("TadImageManager", "syncMd5Db, dirPath: " + dir);
            if (dir == null)
            {
                continue;
            }
            File homeDir = new File(dir);
            if (!homeDir.exists() || !homeDir.isDirectory())
            {
                SLog.d("TadImageManager", "syncMd5Db, dir not exist or not dir, continue.");
                continue;
            }
            File[] dirFiles = homeDir.listFiles();
            if (dirFiles != null)
            {
                fileList.addAll(Arrays.asList(dirFiles));
            }
        }

        List<SharpPMd5Info> sharpPMd5Infos = SharpPMd5Database.getInstance().selectAll();
        // If there are no rows or no files were found, nothing is deleted; an empty cache
        // therefore keeps all its rows.
        if (sharpPMd5Infos != null && sharpPMd5Infos.size() > 0 && fileList.size() > 0)
        {
            boolean needDel;
            for (SharpPMd5Info sharpPMd5Info : sharpPMd5Infos)
            {
                if (sharpPMd5Info == null || TextUtils.isEmpty(sharpPMd5Info.filePathHash))
                {
                    continue;
                }
                needDel = true;
                for (File file : fileList)
                {
                    if (file == null)
                    {
                        continue;
                    }
                    // Rows store the MD5 of a file's absolute path, so the hash is recomputed per
                    // file and compared; this costs rows × files MD5 computations.
                    String hashFilePath = TadUtil.toMd5(file.getAbsolutePath());
                    if (!sharpPMd5Info.filePathHash.equals(hashFilePath))
                    {
                        continue;
                    }
                    else
                    {
                        needDel = false;
                        break;
                    }
                }
                if (needDel)
                {
                    SLog.d("TadImageManager", "syncMd5Db, no file match sharpPMd5Info.filePathHash, delete: "
                            + sharpPMd5Info.filePathHash);
                    // The unmatched row is removed by passing its filePathHash to deleteByUrlHash.
                    SharpPMd5Database.getInstance().deleteByUrlHash(sharpPMd5Info.filePathHash);
                }
            }
        }

        File externalRootFile = externalRootDir != null ? new File(externalRootDir) : null;
        // .nomedia is created only when the external root already exists; on Android it keeps the
        // media scanner from indexing the cached images.
        if (externalRootFile != null && externalRootFile.exists())
        {
            String nomediaFilePath = externalRootDir + ".nomedia";
            File nomediaFile = new File(nomediaFilePath);
            if (nomediaFile != null && !nomediaFile.exists())
            {
                try
                {
                    nomediaFile.createNewFile();
                }
                catch (IOException e)
                {
                    SLog.e("TadImageManager", "updateCache, create nomedia file error.", e);
                }
            }
        }
    }

    /**
     * Pairs an order with the URL and type code chosen for it in loadResource.
     */
    private class DownloadItem
    {
        private TadOrder order;
        private String url;
        private int type;

        private DownloadItem(TadOrder order, String url, int type)
        {
            this.order = order;
            this.url = url;
            this.type = type;
        }

        /**
         * Equality looks only at url, so order and type are ignored when deduplicating.
         */
        @Override
        public boolean equals(Object o)
        {
            boolean ret = false;
            if (o instanceof DownloadItem)
            {
                if (url == null)
                {
                    ret = ((DownloadItem) o).url == null;
                }
                else
                {
                    ret = url.equals(((DownloadItem) o).url);
                }
            }
            return ret;
        }
    }
}
