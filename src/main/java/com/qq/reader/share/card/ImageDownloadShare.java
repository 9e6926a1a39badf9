/*
 * Shares a remote image. The thumbnail URL is downloaded into the image cache directory under a
 * name derived from the URL. On success, the local path becomes the source and a square bitmap
 * sampled toward 300×300 becomes the image. The listener gets onLoaded whether or not the download
 * worked.
 */
package com.qq.reader.share.card;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.TaskStateAdapter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.share.ShareInfo;

import java.io.File;

public class ImageDownloadShare extends ShareInfo{
    /**
     * Holds the adapter created by the latest loadShareData call.
     */
    private TaskStateAdapter listener;
    
    public ImageDownloadShare(){
        // Instances start in state 2, where ImageShare starts in state 1.
        state = 2;
    }
    
    @Override
    public boolean loadShareData(Activity activity, final ShareDataListener loadListener) {
        // The download target and the later lookup use the same toFileName result, so the file is
        // found again in onStateChanged.
        ReaderDownloadTask task = new ReaderDownloadTask(activity, AppConfig.imgCacheDir
                + DisplayUtils.toFileName(getThumbUrl()), getThumbUrl());
        listener = new TaskStateAdapter() {

            @Override
            public void onStateChanged(boolean succeeded) {
                if (succeeded) {
                    String imgName = DisplayUtils.toFileName(getThumbUrl());
                    File file = new File(AppConfig.imgCacheDir + imgName);
                    setSourceUrl(file.getPath());
                    int width = 300;
                    int height = 300;
                    // Decodes a version sampled for 300×300; if decoding returns null, the image
                    // stays unset.
                    Bitmap tmp = DisplayUtils.decodeSampled(getSourceUrl(), width, height, false);
                    if (tmp != null) {
                        setImage(ShareInfo.makeSquare(tmp));
                        // The temporary bitmap is recycled only when makeSquare returned a
                        // different one.
                        if (getImage() != tmp) {
                            tmp.recycle();
                        }
                    }
                }
                // Also called on failure, with no image or source set by this call.
                loadListener.onLoaded(ImageDownloadShare.this);
            }

        };
        task.setListener(listener);
        TaskScheduler.getInstance().addTask(task);
        // Always false, because the data arrives later through the listener.
        return false;
    }
}
