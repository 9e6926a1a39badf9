package com.qq.reader.common.readertask.ordinal;

import android.content.Context;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ReaderTask;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.cservice.RequestParamsThread;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * A request to the app's server. Subclasses set mUrl (and the method, body and headers they need);
 * run() sends it through HttpHelper and hands the answer to mListener: a ReaderTaskCallback gets it
 * as text, a ProtocolTaskListener as a stream. A failed request is tried again as setFailedType
 * says, then reported through onError.
 */
public abstract class ReaderProtocolTask extends ReaderNetTask {

    /**
     * The header map handed to OkHttp's Headers.of.
     */
    public static class OkHttpHeaderBuilderMap extends HashMap<String, String> {
    }

    protected OkHttpHeaderBuilderMap mHeaders = new OkHttpHeaderBuilderMap();
    protected ReaderNetTaskListener mListener;
    protected Context mContext = ReaderApplication.getApplicationImp();
    protected String mRequest;

    private int mMaxAutoTryTime = 1;
    private int mFaiedAutoTryedTime = 0;
    private long mTaskExecTime = 0;
    private long mTid;

    public ReaderProtocolTask() {
    }

    public ReaderProtocolTask(ProtocolTaskListener listener) {
        mListener = listener;
    }

    public ReaderProtocolTask(ReaderTaskParams params) {
        mUrl = params.getUrl();
        mListener = params.getListener();
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            boolean isRetry = mFaiedAutoTryedTime > 0;
            long start = System.currentTimeMillis();
            Response response;
            try {
                if (interuptNoConn() && !NetworkUtil.isNetworkAvailable(mContext)) {
                    onError(new Exception("net is unAvaiable!"));
                    return;
                }
                refreshHeader(mHeaders);
                String content = getRequestContent();
                byte[] body = content != null ? content.getBytes("UTF-8") : null;
                response = HttpHelper.execute3(getUrl(), body, getRequestMethod(), getBasicHeader(), getContentType());
            } catch (Exception e) {
                mTaskExecTime = System.currentTimeMillis() - start;
                if (!isRetry) {
                    reportFirstTimeErrorToRDM(e);
                }
                if (mFailedType == 1 && mFaiedAutoTryedTime < mMaxAutoTryTime) {
                    mFaiedAutoTryedTime++;
                    continue;
                }
                reportFinallyErrorToRDM(isRetry, e);
                onError(e);
                return;
            }
            mTaskExecTime = System.currentTimeMillis() - start;
            reportSuccessToRDM(isRetry);
            onFinish(response);
            return;
        }
    }

    /**
     * Hands the answer to the listener and closes it. A listener that throws while reading is
     * told through onError.
     */
    protected void onFinish(Response response) {
        try {
            long length = response.body().contentLength();
            if (mListener instanceof ReaderTaskCallback) {
                String str = response.body().string();
                ((ReaderTaskCallback) mListener).onConnectionRecieveData(this, str, length);
            } else if (mListener instanceof ProtocolTaskListener) {
                InputStream is = response.body().byteStream();
                ((ProtocolTaskListener) mListener).onSuccess(this, is, length);
            }
        } catch (Exception e) {
            onError(e);
        } finally {
            response.close();
        }
    }

    protected void onError(Exception e) {
        if (mListener instanceof ReaderTaskCallback) {
            ((ReaderTaskCallback) mListener).onConnectionError(this, e);
        } else if (mListener instanceof ProtocolTaskListener) {
            ((ProtocolTaskListener) mListener).onError(this, e);
        }
    }

    /**
     * A number the caller gives the task to know it again in its callback.
     */
    public void setTid(long tid) {
        mTid = tid;
    }

    public long getTid() {
        return mTid;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerNetTaskListener(ReaderTaskCallback listener) {
        mListener = listener;
    }

    public ReaderTaskCallback getTaskListener() {
        return mListener instanceof ReaderTaskCallback ? (ReaderTaskCallback) mListener : null;
    }

    public String getRequestMethod() {
        return "GET";
    }

    protected String getRequestContent() {
        return mRequest;
    }

    public String getContentType() {
        return null;
    }

    public HashMap<String, String> getBasicHeader() {
        return mHeaders;
    }

    /**
     * Puts the headers every request carries into the given map, before getBasicHeader adds the
     * task's own.
     */
    protected void refreshHeader(HashMap<String, String> header) {
        header.putAll(RequestParamsThread.commonParams());
    }

    public boolean isNeedLogin() {
        return false;
    }

    /**
     * True stops the request before it is sent when there is no network.
     */
    protected boolean interuptNoConn() {
        return false;
    }

    public void setFailedType(int failedType, int maxAutoTryTime) {
        mFailedType = failedType;
        mMaxAutoTryTime = maxAutoTryTime;
    }

    public void resetFaiedAutoTryedTime() {
        mFaiedAutoTryedTime = 0;
    }

    public long getTaskExecTime() {
        return mTaskExecTime;
    }

    /**
     * Every request is reported to RDM under "event_" and the task's name: its outcome, how long
     * it took, and for a failure the exception.
     */
    protected void reportSuccessToRDM(boolean isRetry) {
        RDM.onUserAction("event_" + getTaskName(), true, getTaskExecTime(), 0, null, mContext);
    }

    protected void reportFirstTimeErrorToRDM(Exception e) {
        Logger.e(getTaskName(), "first try failed: " + mUrl + " " + e);
    }

    protected void reportFinallyErrorToRDM(boolean isRetry, Exception e) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("Exception", e + "||" + e.getMessage());
        RDM.onUserAction("event_" + getTaskName(), false, getTaskExecTime(), 0, info, mContext);
    }

    @Override
    public String generateTaskKey() {
        return getTaskName() + "_" + mUrl;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask task) {
        return super.isSameKindofTask(task) && mUrl != null && mUrl.equals(((ReaderProtocolTask) task).getUrl());
    }
}
