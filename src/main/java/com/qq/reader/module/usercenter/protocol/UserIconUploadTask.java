/*
 * Uploads an avatar as a raw file body. The constructor points the inherited upload task at the
 * icon URL, and the two overrides build the headers and the body from the first upload bean only.
 */
package com.qq.reader.module.usercenter.protocol;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderUploadTask;
import com.qq.reader.common.readertask.ordinal.UploadBean;
import com.qq.reader.common.readertask.ordinal.UploadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 头像上传任务
 */
public class UserIconUploadTask extends ReaderUploadTask
{
    public UserIconUploadTask(List<UploadBean> beans, UploadCallback callback)
    {
        super(beans, callback);
        setUrl(AppConfig.uploadIconUrl);
    }
    @Override
    protected void refreshHeader(HashMap<String, String> header) {
        super.refreshHeader(header);
        header.put("Content-Type","application/octet-stream");
        // Only the first bean counts. With a null or empty list no Content-Length is set, and a
        // missing file gives a length of 0.
        if(mUploadBeanList != null && mUploadBeanList.size()>0){
            UploadBean uploadBean = mUploadBeanList.get(0);
            long uploadFileSize = new File(uploadBean.getFilePath()).length();
            header.put("Content-Length", String.valueOf(uploadFileSize));
        }
    }
    @Override
    protected RequestBody getRequestBody() {
        // Streams the first bean's file with that bean's content type; a null or empty list gives
        // null.
        if(mUploadBeanList != null && mUploadBeanList.size()>0){
            return RequestBody.create(MediaType.parse(mUploadBeanList.get(0).getContentType()),new File(mUploadBeanList.get(0).getFilePath()) );
        }else{
            return null;
        }
    }
}
