/*
 * Uploads a list of local files as one multipart form POST and reports the outcome to an
 * UploadCallback. run checks the network and interrupt state, builds the request through
 * bindMethod and getRequestBody, then passes the response to onFinish or any failure to onError. A
 * private adapter listener forwards either result together with the original file list.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReaderUploadTask extends ReaderProtocolTask
{
    public static final String TASKNAME="ReaderUploadTask";
    /**
     * 上传文件的解析对象
     */
    protected List<UploadBean> mUploadBeanList = null;
    /**
     * 上传结果监听
     */
    private UploadCallback mUploadListener;

    /**
     * 构建一个上传多个文件的ReaderUploadTask
     *
     * @param pUploadBeanList
     *            要上传的文件列表
     * @param pUploadListener
     *            上传结果监听器
     */
    public ReaderUploadTask(List<UploadBean> pUploadBeanList, UploadCallback pUploadListener)
    {
        super();
        // Field initializers run right after super(), so this.mListener already holds the adapter
        // defined below; assigning it here routes the parent's callbacks into mUploadListener.
        super.mListener = this.mListener;
        this.mUploadBeanList = pUploadBeanList;
        this.mUploadListener = pUploadListener;
        setPriority(3);
    }

    @Override
    public void run()
    {
        try
        {
            // The task only fails early when interuptNoConn opts in; otherwise the request is
            // attempted even without a network.
            if (interuptNoConn() && !DisplayUtils.isNetworkAvailable(mContext))
            {
                onError(new Exception("net is unAvaiable!"));
                return;
            }
            refreshHeader(mHeaders);
            // Thread.interrupted also clears the interrupt flag; an interrupted task only logs and
            // returns, so no listener callback fires.
            if (Thread.interrupted())
            {
                MonitorLog.log("thread interrupted",
                        "before request");
                return;
            }
            try
            {
                Request.Builder mBuilder = new Request.Builder()
                        .url(getUrl()).headers(Headers.of(mHeaders));
                bindMethod(mBuilder);
                Response mResponse =HttpHelper.call(mBuilder.build());
                onFinish(mResponse);
            } catch (IOException e)
            {
                onError(e);
            } catch (Exception e)
            {
                onError(e);
            }
        } catch (Exception e)
        {
            onError(e);
        }
    }

    protected void bindMethod(Request.Builder mBuilder){
        mBuilder.post(getRequestBody());
    }
    /**
     * 解析出RequestBody
     */
    protected RequestBody getRequestBody(){
        // An empty list makes OkHttp's build throw IllegalStateException, and a null list throws
        // on iteration; run catches both and passes them to onError.
        MultipartBody.Builder builder=new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (UploadBean mUploadBean : mUploadBeanList)
        {
            builder.addFormDataPart(mUploadBean.getFormName(), mUploadBean.getFileName(), RequestBody.create(MediaType.parse(mUploadBean.getContentType()), new File(mUploadBean.getFilePath())));
        }
        return builder.build();
    }

    private ProtocolTaskListener mListener = new ProtocolTaskListener()
    {
        @Override
        public void onSuccess(ReaderProtocolTask task, InputStream is,
                              long responseTime)
        {
            // A null callback drops the result, and responseTime is not passed on.
            if (mUploadListener != null)
            {
                mUploadListener.onUploadSuccess(is, mUploadBeanList);
            }
        }

        @Override
        public void onError(ReaderProtocolTask task, Exception exception)
        {
            if (mUploadListener != null)
            {
                mUploadListener.onUploadError(exception, mUploadBeanList);
            }
        }
    };
}
