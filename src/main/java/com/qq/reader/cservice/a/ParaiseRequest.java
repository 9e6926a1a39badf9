/*
 * Sends a like request through the task scheduler and reports the result through the abstract
 * onSuccess and onFailure, which subclasses implement. Both callbacks are posted to the given
 * Handler, so they run on that handler's thread, not the network thread. The task is built once,
 * with the constructor's values, and reused by every later execute. requesting is set true when a
 * request is scheduled and set false by either network callback before the result is posted.
 */
package com.qq.reader.cservice.a;

import android.os.Handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParaiseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞请求
 */
public abstract class ParaiseRequest {

    private Handler handler = null;

    private long targetId = -1;

    private String targetKey = null;

    private int type = -1;

    /**
     * Holds the qurl from the constructor, passed to the task as its extra argument.
     */
    private String extra;
    
    /**
     * 是否正在请求
     */
    public boolean requesting = false;

    private ParaiseTask task = null;

    public ParaiseRequest(Handler handler, long targetId, String targetKey, int type, String qurl) {
        this.handler = handler;
        this.targetId = targetId;
        this.targetKey = targetKey;
        this.type = type;
        this.requesting = false;
        this.extra = qurl;
    }

    /**
     * The task and its callback are created on first use only. Later calls return the same
     * instance, so changing the fields afterward has no effect.
     */
    private ParaiseTask getTask() {
        if (task == null) {
            ReaderTaskCallback callback = new ReaderTaskCallback() {

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String data, long flags) {

                    try {
                        // This is cleared before parsing, so a malformed body still leaves the
                        // request marked as finished.
                        requesting = false;
                        JSONObject json = new JSONObject(data);
                        if (json != null) {

                            // optInt returns 0 when "code" is missing, so a response without a
                            // code is treated as success.
                            final int code = json.optInt("code");
                            final String msg = json.optString("message");
                            if (code == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFailure(code, msg);
                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported as code -1 with the generic
                        // network error message.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFailure(-1, "网络异常，请稍后重试");
                            }
                        });
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception excp) {

                    requesting = false;
                    // Connection errors use the same code -1 and message as a parse failure, so
                    // callers cannot tell the two apart.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(-1, "网络异常，请稍后重试");
                        }
                    });
                }
            };
            task = new ParaiseTask(callback, targetId, targetKey, type, extra);
        }

        return task;
    }

    /**
     * 发送请求
     */
    public void execute() {
        // Each call schedules the same task object again.
        TaskScheduler.getInstance().addTask(getTask());
        requesting = true;
    }

    /**
     * 成功的回调方法
     */
    public abstract void onSuccess();

    /**
     * 失败的回调方法
     */
    public abstract void onFailure(int errorCode, String errorMsg);

}
