/*
 * Downloads one ad creative as a prioritized executor task: an image in a single pass, or a video
 * or H5 file tracked by a CacheRecord that can resume from saved progress through an HTTP Range
 * request. Each download is written to tmpPath, validated by the matching cache manager, renamed
 * to path and then optionally copied to sharedPath, where copyFileToSharedPath validates the copy
 * again. run picks the path by type and repeats a fetch method while it returns true, up to three
 * attempts, reporting an error once all three ask for a retry. An attempt that ends without asking
 * for a retry notifies the FodderCallback with the URL.
 */
package com.tencent.tads.cache;

import android.text.TextUtils;

import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.http.AdRequestBase;
import com.tencent.tads.utility.SharpPUtils;
import com.tencent.tads.utility.SplashHighSpeedFileUtils;
import com.tencent.tads.utility.TadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

/**
 * Each instance handles one creative; constructors set the fields, and only startOffset and the
 * CacheRecord's counters change while downloading.
 */
public class FodderFetcher extends PriorityExecutor.PriorityTask {
    private static final String TAG = "TadFodderFetcher";
    /**
     * Selects the branch in run: 0 image, 1 video, 2 H5; any other value makes run do nothing.
     */
    private int type;
    private String url;
    /**
     * Final location; data lands in tmpPath first and is renamed here only after validation
     * returns 1.
     */
    private String path;
    private String tmpPath;
    /**
     * Target of the optional second copy; an empty value makes copyFileToSharedPath return false.
     */
    private String sharedPath;
    /**
     * Download record for video and H5; saveStream and fetchFodder advance its progress, fileSize
     * and time through its own update calls.
     */
    private CacheRecord task;
    /**
     * Byte position for the next ranged request and file write; refreshed from task.progress at
     * the start of each fetchFodder attempt, so a retry resumes where the last one stopped.
     */
    private int startOffset;
    /**
     * Passed to SharpPUtils and ImageManager for images; stays 0 unless the eight-argument
     * constructor is used.
     */
    private int convertMode;
    private TadOrder order;
    private FodderCallback callback;


    /**
     * @param type 1.video 2.h5
     */
    public FodderFetcher(TadOrder order, CacheRecord task, String path, String tmpPath, String sharedPath, int type, FodderCallback callback) {
        // Starts from the record's saved progress, so a partly downloaded video or H5 file
        // continues instead of restarting.
        this.order = order;
        this.task = task;
        this.url = task.url;
        this.startOffset = task.progress;
        this.path = path;
        this.tmpPath = tmpPath;
        this.sharedPath = sharedPath;
        this.type = type;
        this.callback = callback;
        // Priority is looked up by video id for video and by URL for H5; for other types it is not
        // set here.
        if (type == 1) {
            this.priority = FodderCacheManager.getPriorityById(task.videoId);
        } else if (type == 2) {
            this.priority = FodderCacheManager.getPriorityById(task.url);
        }
    }

    public FodderFetcher(TadOrder order, String url, String path, String tmpPath, String sharedPath, int type, FodderCallback callback) {
        // Takes no CacheRecord, so task stays null and startOffset 0; fetchImage, used for type 0,
        // reads neither.
        this.order = order;
        this.url = url;
        this.path = path;
        this.tmpPath = tmpPath;
        this.sharedPath = sharedPath;
        this.type = type;
        this.callback = callback;
        this.priority = FodderCacheManager.getPriorityById(url);
    }

    public FodderFetcher(TadOrder order, String url, String path, String tmpPath, String sharedPath, int type, int convertMode, FodderCallback callback) {
        // Delegates all shared setup, then sets the conversion mode used when validating and
        // converting images.
        this(order, url, path, tmpPath, sharedPath, type , callback);
        this.convertMode = convertMode;
    }


    @Override
    public void run() {
        SLog.d(TAG, "run, type: " + type + ", priority: " + this.priority);
        // Counts attempts that asked to be repeated; each fetch returns true for retry and false
        // for done or give up. Example: true, true, false stops at 2 with no report; three trues
        // reach 3 and report the type's error code with reason "2".
        int retryCount = 0;
        switch (type) {
            case 0:
                while (retryCount < 3) {
                    if (!fetchImage()) {
                        break;
                    }
                    retryCount++;
                }
                // Reached with 3 only when every attempt returned true; an early false breaks out
                // with a smaller count.
                if (retryCount == 3) {
                    SLog.d(TAG, "run, image download error, retryCount : " + retryCount);
                    SplashReporter.getInstance().fillDownloadResourceError(1055, this.order, "2");
                }
                break;
            // Video and H5 share fetchFodder and differ only by the tag, which chooses the
            // validator and labels the request.
            case 1:
                while (retryCount < 3) {
                    if (!fetchFodder("vi")) {
                        break;
                    }
                    retryCount++;
                }
                if (retryCount == 3) {
                    SLog.d(TAG, "run, video download error, retryCount : " + retryCount);
                    SplashReporter.getInstance().fillDownloadResourceError(1057, this.order, "2");
                }
                break;
            case 2:
                while (retryCount < 3) {
                    if (!fetchFodder("h5")) {
                        break;
                    }
                    retryCount++;
                }
                if (retryCount == 3) {
                    SLog.d(TAG, "run, h5 download error, retryCount : " + retryCount);
                    SplashReporter.getInstance().fillDownloadResourceError(1058, this.order, "2");
                }
                break;
        }

    }

    /**
     * 图片下载
     */
    private boolean fetchImage() {
        SLog.d(TAG, "fetchImage, path: " + path);
        // If the final file already exists nothing is downloaded; the result then depends only on
        // the shared copy and the JPEG conversion.
        if (TadUtil.isFileExist(path)) {
            boolean copyRet = copyToSharedPath(url, 0);
            boolean convertRet = SharpPUtils.convertToJpegIfNeeded(url, path, sharedPath, convertMode);
            SLog.d(TAG, "fetchImage, image file is exist, try copyFileToSharedPath, copyRet: " + copyRet + ", convertRet: " + convertRet);
            // Either step failing returns true, so run repeats this branch while the file is still
            // present.
            if (copyRet && convertRet) {
                return false;
            } else {
                return true;
            }
        } else {
            URL imgUrl;
            boolean flag = true;
            try {
                // A malformed URL returns false, which ends run's loop without an error report.
                imgUrl = new URL(url);
            } catch (Exception e) {
                SLog.e(TAG, "image download error.", e);
                return false;
            }
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            AdRequestBase adRequest = new AdRequestBase("im");
            // The request is marked as started before the connection opens; onResponse or onFailed
            // then records how it went.
            adRequest.onStart();
            try {
                connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.connect();
                //获取response 状态码
                int code = connection.getResponseCode();
                SLog.d(TAG, "fetchImage, download start, responseCode: " + code + ", url: " + url);
                // Status codes 0 to 399 read the body; 400 and above call onFailed and keep flag
                // true, so run retries.
                if (code >= 0 && code < 400) {
                    inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        adRequest.onResponse();
                        // saveStreamToFile validates, renames, reports and copies on its own and
                        // returns nothing to this method.
                        saveStreamToFile(inputStream, url, order, adRequest);
                        // Runs after the rename inside saveStreamToFile, so it works on the final
                        // path; its result is not checked here.
                        SharpPUtils.convertToJpegIfNeeded(url, path, sharedPath, convertMode);
                    } else {
                        adRequest.onFailed();
                    }
                    // Set for every status below 400, whether or not the stream was saved, so run
                    // stops retrying and the callback fires.
                    flag = false;
                } else {
                    adRequest.onFailed();
                }
            } catch (Exception e) {
                // Network or I/O exceptions leave flag true, so run tries again.
                SLog.e(TAG, "image download error.", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Fires only when the attempt finished without asking for a retry.
            if (callback != null && !flag) {
                callback.onFodderReady(url);
            }
            return flag;
        }

    }

    /**
     * 视频、h5 下载
     */
    private boolean fetchFodder(String tag) {
        // Re-read on each attempt because saveStream advances task.progress as bytes arrive.
        startOffset = task.progress;
        SLog.d(TAG, "fetchFodder, tag: " + tag + ", oid: " + (order == null ? "" : order.oid) + ", start: " + startOffset);
        boolean flag = true;

        // A fileSize of 0 means the size is still unknown, so that case downloads; a known size
        // already reached, or negative progress, returns false with no callback.
        if ((task.fileSize > 0 && task.fileSize == task.progress) || startOffset < 0) {
            SLog.d(TAG, "fetchFodder, file is completed or start < 0.");
            return false;
        }
        URL newUrl;
        try {
            newUrl = new URL(url);
        } catch (Throwable e) {
            SLog.e(TAG, "fetchFodder, new RUL error.", e);
            return false;
        }

        InputStream stream = null;
        HttpURLConnection connection = null;
        AdRequestBase adRequest = new AdRequestBase(tag);
        try {
            long startTime = System.currentTimeMillis();
            connection = (HttpURLConnection) newUrl.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            // Asks for the rest of the file from startOffset; with progress 4096 the header is
            // bytes=4096- and saveStream seeks to the same byte.
            connection.addRequestProperty("Range", "bytes=" + startOffset + "-");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            //获取response 状态码
            int code = connection.getResponseCode();
            SLog.d(TAG, "fetchFodder, download start, responseCode: " + code);
            if (code >= 0 && code < 400) {
                stream = connection.getInputStream();
                // saveStream catches its own errors, so a broken stream shows up only as progress
                // below fileSize in the check below.
                saveStream(stream);
                // Adds this attempt's elapsed milliseconds to the record; task.time is later
                // passed to the success report and onSuccess.
                task.addTime(System.currentTimeMillis() - startTime);
                // 下载完成
                if (task.progress == task.fileSize) {
                    if ("vi".equals(tag)) {
                        // Validates the temporary file before renaming; only 1 leads to the
                        // rename.
                        int ret = VideoManager.getInstance().validateFileForReason(task.videoId, tmpPath);
                        SLog.d(TAG, "resource download, video, oid: " + (order == null ? "" : order.oid) + ", validate ret: " + ret);
                        if (ret == 1) {
                            // On a failed rename renameFile has already deleted the temporary
                            // file, and the record is dropped too, so nothing partial is left to
                            // resume from.
                            boolean isRenameSuccess = renameTmpToReal();
                            if (!isRenameSuccess) {
                                SplashReporter.getInstance().fillCustom(6, "video preload rename file error.");
                                CacheRecord.deleteByVid(task.videoId);
                            } else {
                                String requestId = adRequest == null ? "" : adRequest.getRequestId();
                                SplashReporter.getInstance().fillCreativeDownloadSuccess(order, 1, task.time, requestId);
                                // The shared copy is checked by video id, matching creative type 1
                                // in copyFileToSharedPath.
                                copyToSharedPath(task.videoId, 1);
                            }
                            SLog.d(TAG, "resource download, video, oid: " + (order == null ? "" : order.oid) + ", download success, isRenameSuccess: " + isRenameSuccess);
                            adRequest.onSuccess(task.time);
                        } else {
                            // -1 is additionally reported with reason "1"; every result other than
                            // 1 deletes the record.
                            if (ret == -1) {
                                SLog.d(TAG, "resource download, video, oid: " + (order == null ? "" : order.oid) + ", md5 check error.");
                                SplashReporter.getInstance().fillDownloadResourceError(1057, order, "1");
                            }
                            CacheRecord.deleteByVid(task.videoId);
                        }
                        // Any validation outcome ends run's loop, so a rejected file is not
                        // fetched again by this task.
                        flag = false;
                    } else if ("h5".equals(tag)) {
                        // H5 records are keyed by the MD5 of the URL, the same key used for
                        // validation, record deletion and the shared copy.
                        String key = TadUtil.toMd5(task.url);
                        int ret = H5CacheManager.getInstance().validateFileForReason(key, tmpPath);
                        SLog.d(TAG, "resource download, H5, oid: " + (order == null ? "" : order.oid) + ", validate ret: " + ret);
                        if (ret == 1) {
                            boolean isRenameSuccess = renameTmpToReal();
                            if (!isRenameSuccess) {
                                SplashReporter.getInstance().fillCustom(7, "H5 preload rename file error.");
                                CacheRecord.deleteByVid(key);
                            } else {
                                String requestId = adRequest == null ? "" : adRequest.getRequestId();
                                SplashReporter.getInstance().fillCreativeDownloadSuccess(order, 2, task.time, requestId);
                                copyToSharedPath(key, 2);
                            }
                            SLog.d(TAG, "resource download, H5, oid: " + (order == null ? "" : order.oid) + ", download success, isRenameSuccess: " + isRenameSuccess);
                            adRequest.onSuccess(task.time);
                        } else {
                            if (ret == -1) {
                                SLog.d(TAG, "resource download, H5, oid: " + (order == null ? "" : order.oid) + ", md5 check error.");
                                SplashReporter.getInstance().fillDownloadResourceError(1058, order, "1");
                            }
                            CacheRecord.deleteByVid(key);
                        }
                        flag = false;
                    } else {
                        // Only for a tag other than "vi" or "h5", which run never passes; the file
                        // then stays at tmpPath.
                        adRequest.onSuccess(task.time);
                        flag = false;
                    }
                } else {
                    adRequest.onFailed();
                }
            } else {
                adRequest.onFailed();
            }
        } catch (Exception e) {
            // Exceptions keep flag true so run retries from the last saved progress.
            SLog.e(TAG, "fetchFodder, download error.", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Throwable e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (callback != null && !flag) {
            callback.onFodderReady(url);
        }
        return flag;
    }

    private void saveStream(InputStream inStream) {
        SLog.d(TAG, "saveFile, inStream: " + inStream);
        byte[] buffer = new byte[1024];
        int offset;
        RandomAccessFile raFile;
        try {
            // "rwd" mode makes each write go to storage synchronously before task.progress is
            // advanced for it.
            raFile = new RandomAccessFile(tmpPath, "rwd");
        } catch (FileNotFoundException e) {
            SLog.e(TAG, "saveFile error.", e);
            return;
        }
        try {
            // Seeking to startOffset appends a resumed download right after the bytes already on
            // disk, leaving earlier bytes untouched.
            raFile.seek(startOffset);
            while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                raFile.write(buffer, 0, offset);
                // Progress grows per chunk of at most 1024 bytes, so after an interruption it
                // equals the bytes written.
                task.progress += offset;
                task.updateProgress();
                SLog.d(TAG, "download, oid: " + (order == null ? "" : order.oid) + ", progress: " + task.progress + ", offset: " + offset);
            }
            // With an unknown size, the finished stream's total becomes fileSize, which lets
            // fetchFodder's completeness check pass. Example: fileSize 0 and 10240 bytes read set
            // fileSize to 10240.
            if (offset == -1 && task.fileSize == 0) {
                task.fileSize = task.progress;
                task.update();
            }
            SLog.d(TAG, "download finished, oid: " + (order == null ? "" : order.oid) + ", progress: " + task.progress + ", fileSize: " + task.fileSize + ", offset: " + offset);
        } catch (Throwable e) {
            SLog.e(TAG, "download error.", e);
        } finally {
            try {
                if (raFile != null) {
                    raFile.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Receives the download URL once a fetch attempt ends without asking for a retry.
     */
    public interface FodderCallback {
        void onFodderReady(String key);
    }

    /**
     * 图片写入文件
     */
    private void saveStreamToFile(InputStream inputStream, String url, TadOrder order, AdRequestBase adRequest) {
        // Returns without writing when there is no final path or a file already sits there; the
        // stream is then closed by fetchImage's finally block.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            SLog.d(TAG, "saveInputStreamToFile, absPath file not exists, return.");
            return;
        }
        // Creates the final file's folder so the later rename into it has a target directory.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }


        File tmpFile = new File(tmpPath);
        int count = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            // Reads in 16 KB blocks and keeps a byte count so an empty body can be told apart from
            // a real file.
            byte[] byteArray = new byte[16 * 1024];
            int len = -1;
            while ((len = inputStream.read(byteArray)) != -1) {
                fos.write(byteArray, 0, len);
                count += len;
            }
            fos.flush();
            // Only a non-empty, fully read body is validated; an empty one falls through to the
            // cleanup below.
            if (len < 0 && count > 0) {
                // Checks the temporary file with convertMode; 1 renames it into place and returns
                // early, skipping the cleanup.
                int ret = ImageManager.getInstance().checkFileStatusWithName(url, tmpPath, convertMode);
                SLog.d(TAG, "resource download, Image, oid: " + (order == null ? "" : order.oid) + ", validate ret: " + ret);
                if (ret == 1) {
                    boolean isRenameSuccess = renameTmpToReal();
                    if (!isRenameSuccess) {
                        SplashReporter.getInstance().fillCustom(8, "image preload rename file error.");
                    } else {
                        long costTime = adRequest == null ? 0 : adRequest.getCostTime();
                        String requestId = adRequest == null ? "" : adRequest.getRequestId();
                        SplashReporter.getInstance().fillCreativeDownloadSuccess(order, 0, costTime, requestId);
                        // The shared copy is checked by image URL with creative type 0.
                        copyToSharedPath(url, 0);
                    }
                    SLog.d(TAG, "resource download, image, oid: " + (order == null ? "" : order.oid) + ", download success, isRenameSuccess: " + isRenameSuccess);
                    return;
                }
                if (ret == -1) {
                    SLog.d(TAG, "resource download, image, oid: " + (order == null ? "" : order.oid) + ", md5 check error.");
                    SplashReporter.getInstance().fillDownloadResourceError(1055, order, "1");
                }
            }
            // Reached for an empty body or a rejected file: both the temporary and final files are
            // removed.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (file.exists()) {
                file.delete();
            }
            SLog.d(TAG, "saveInputStreamToFile error, delete tmpFile and realFile, realFilePath: " + path + ", tmpFilePath: " + tmpPath);
        } catch (Throwable t) {
            // Any failure while writing or validating also removes both files, so no partial image
            // remains at path.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            // Closes the stream here as well; fetchImage closes it again in its own finally block.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean renameFile(File curFile, File dest, boolean finallyDelete) {
        boolean retFlag = false;
        // Returns false without touching anything when the source is missing or the destination is
        // null.
        if (curFile == null || !curFile.exists()) {
            SLog.d(TAG, "renameFile, origin file is null or origin file not exists.");
            return false;
        }
        if (dest == null) {
            SLog.d(TAG, "renameFile, file rename error, dest is null.");
            return false;
        }
        try {
            // File.renameTo reports failure by returning false, so its return value is the result.
            retFlag = curFile.renameTo(dest);
            SLog.d(TAG, "renameFile, file rename ret: " + retFlag);
        } catch (Exception e) {
            SLog.e(TAG, "renameFile, file rename error.", e);
            SplashReporter.getInstance().reportException(e, "renameFile, file rename error.");
        } finally {
            // With finallyDelete the source is deleted regardless: after a successful rename it is
            // already gone, after a failed one the temporary data is discarded.
            if (finallyDelete) {
                curFile.delete();
                SLog.d(TAG, "renameFile, finally delete origin file.");
            }
        }
        return retFlag;
    }

    private boolean renameTmpToReal() {
        File tmpFile = new File(tmpPath);
        File dest = new File(path);
        SLog.d(TAG, "renameTmpToReal, tmpFile: " + tmpFile + ", dest: " + dest);
        // Passes finallyDelete true, so the temporary file is gone afterwards whether or not the
        // rename worked.
        return renameFile(tmpFile, dest, true);
    }

    /**
     * 复制到 sharedPath
     * @param url 图片 url、videoId 或 h5 url 的 md5
     * @param fileType 0.image 1.video 2.h5
     */
    private boolean copyToSharedPath(String url, int fileType) {
        // Copies from the final path, so it is called after a successful rename or when that file
        // already exists.
        return copyFileToSharedPath(url, fileType, sharedPath, path);
    }

    public static boolean copyFileToSharedPath(String url, int creativeType, String sharedPath, String filePath) {
        // Missing paths, an empty key or a negative type return false before anything is touched.
        if (TextUtils.isEmpty(sharedPath)) {
            SLog.d(TAG, "copyFileToSharedPath, fileSharedPath is empty, return.");
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            SLog.d(TAG, "copyFileToSharedPath, filePath is empty, return.");
            return false;
        }
        if (TextUtils.isEmpty(url) || creativeType < 0) {
            SLog.d(TAG, "copyFileToSharedPath, url or creativeType is error, return.");
            return false;
        }
        // With the shared folder feature off or storage permission missing, copying is skipped but
        // returns true, so fetchImage does not retry.
        if (!SplashHighSpeedFileUtils.useSharedCreativeFolder()) {
            SLog.d(TAG, "copyFileToSharedPath, useSharedCreativeFolder is false, return.");
            return true;
        }
        if (!TadUtil.checkHasWriteExternalStoragePermission(TadUtil.CONTEXT)) {
            SLog.d(TAG, "copyFileToSharedPath, no external storage permission, return.");
            return true;
        }

        File fileShared = new File(sharedPath);
        // An existing shared file that already validates is kept; one that fails validation is
        // overwritten by the copy below.
        if (fileShared.exists()) {
            int ret = -1;
            // The key is checked by creative type: image URL with mode -1, video id, or MD5 of the
            // H5 URL; the same dispatch runs again after copying.
            if (creativeType == 0) {
                ret = ImageManager.getInstance().checkFileStatusWithName(url, sharedPath, -1);
            } else if (creativeType == 1) {
                ret = VideoManager.getInstance().validateFileForReason(url, sharedPath);
            } else if (creativeType == 2) {
                ret = H5CacheManager.getInstance().validateFileForReason(url, sharedPath);
            } else {
                SLog.d(TAG, "copyFileToSharedPath, creativeType error, return.");
                return false;
            }
            SLog.d(TAG, "copyFileToSharedPath, file already exist, ret: " + ret + ", createType: " + creativeType);
            if (ret == 1) {
                return true;
            }
        }
        File parentFile = fileShared.getParentFile();
        // Only missing parent folders are created; if that fails the method returns false.
        if (parentFile != null && !parentFile.exists()) {
            boolean mkRet = parentFile.mkdirs();
            if (!mkRet) {
                SLog.d(TAG, "copyFileToSharedPath, mkdir error.");
                return false;
            }
        }

        boolean flag = true;
        File realFile = new File(filePath);
        if (realFile != null && realFile.exists()) {
            FileChannel fic = null;
            FileChannel foc = null;
            try {
                // Copies the whole source through FileChannel.transferFrom into the shared file,
                // which FileOutputStream opens truncated.
                fic = new FileInputStream(realFile).getChannel();
                foc = new FileOutputStream(fileShared).getChannel();
                foc.transferFrom(fic, 0, fic.size());
            } catch (Throwable t) {
                // A copy error, like a missing source file, sets flag false and skips the
                // validation below.
                flag = false;
            } finally {
                if (fic != null) {
                    try {
                        fic.close();
                    } catch (IOException e) {
                    }
                }
                if (foc != null) {
                    try {
                        foc.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            flag = false;
        }
        // A copied file is kept only if it validates; otherwise it is deleted so a later call does
        // not find a bad file, and false is returned.
        if (flag) {
            int ret = -1;
            if (creativeType == 0) {
                ret = ImageManager.getInstance().checkFileStatusWithName(url, sharedPath, -1);
            } else if (creativeType == 1) {
                ret = VideoManager.getInstance().validateFileForReason(url, sharedPath);
            } else if (creativeType == 2) {
                ret = H5CacheManager.getInstance().validateFileForReason(url, sharedPath);
            } else {
                SLog.d(TAG, "copyFileToSharedPath, after copy, creativeType error, return.");
                return false;
            }
            SLog.d(TAG, "copyFileToSharedPath, ret: " + ret);
            if (ret == 1) {
                flag = true;
            } else {
                flag = false;
            }

            if (!flag) {
                try {
                    fileShared.delete();
                } catch (Throwable t) {
                }
            }
        }
        return flag;
    }
}
