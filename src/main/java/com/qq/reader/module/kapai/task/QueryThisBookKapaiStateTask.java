/*
 * Requests the card corner-sign state for a book chapter and hands the parsed value to a
 * caller-supplied callback. The constructor builds the URL and registers its own response
 * listener, so the callback is reached only through that listener and never through the
 * superclass.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询本书卡牌角标状态，结果为返回数据中的 cardCornerSign
 */
public class QueryThisBookKapaiStateTask extends ReaderProtocolJSONTask {

    /**
     * Read when the response arrives, not when the task is built, so a callback swapped in with
     * setCallBack before then receives the result; null drops it.
     */
    private StateCallback mCallBack;

    public interface StateCallback {
        void onStateChanged(int cornerSign);
    }

    public QueryThisBookKapaiStateTask(String idTypeChapterId, StateCallback callback) {
        mCallBack = callback;

        mUrl = AppConfig3.queryThisBookKapaiStateUrl + idTypeChapterId;

        registerNetTaskListener(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long totalLen) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when the key is missing or not numeric, so an absent field
                    // reaches the callback as 0.
                    int cornerSign = jsonObject.optInt("cardCornerSign");
                    if (mCallBack != null) {
                        mCallBack.onStateChanged(cornerSign);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

            }
        });
    }

    public void setCallBack(StateCallback callback) {
        mCallBack = callback;
    }

}
