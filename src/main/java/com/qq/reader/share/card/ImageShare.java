/*
 * Shares a local image file. The source path is either set directly or computed by getShareUrl,
 * which subclasses override to render an image. getShareStatus copies that path into the source
 * and returns 1, or returns 2 when there is none.
 */
package com.qq.reader.share.card;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.share.ShareDataLoadTask;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.Shareable;

public class ImageShare extends ShareInfo implements Shareable {
    
    @Override
    public boolean loadShareData(Activity activity, ShareDataListener loadListener) {
        boolean flag = true;
        // A task is scheduled only when no source path exists and the type is not 5; false then
        // means the result comes later.
        if (getSourceUrl() == null && getShareType() != 5) {
            ShareDataLoadTask task = new ShareDataLoadTask(this, this, loadListener);
            TaskScheduler.getInstance().addTask(task);
            flag = false;
        }
        return flag;
    }
    
    /** 得到分享截图的url */
    protected String getShareUrl(){
        // Here this is just the source path that was set; subclasses render a file instead.
        return getSourceUrl();
    }
    
    /**
     * The fetched string is ignored, since an image path needs no parsing.
     */
    @Override
    public void loadShareData(String result, ShareInfo shareInfo,
            ShareDataListener loadListener) {
    }
    @Override
    public int getShareStatus() {
        int result;
        String shareUrl = getShareUrl();
        // A non-empty path becomes the source with flag 0 and status 1.
        if (!TextUtils.isEmpty(shareUrl)){
            setSourceUrl(shareUrl);
            setFlag(0);
            result = 1;
        }else{
            result = 2;
        }
        return result;
    }
    
    /** 分享这张本地图片 */
    public ImageShare setImagePath(String path){
        setSourceUrl(path);
        return this;
    }

    public ImageShare(){
        // New image shares start in state 1.
        state = 1;
    }
}
