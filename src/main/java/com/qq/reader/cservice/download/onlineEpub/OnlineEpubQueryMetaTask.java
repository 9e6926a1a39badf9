/*
 * Asks the server, for one book ID, where that book's EPUB can be downloaded and what MD5 it
 * should have, and hands the answer to a QueryMetaCallback. The parent task runs the request
 * against mUrl and reports to mListener, which the constructor sets. The listener parses the JSON
 * reply into a MetaInfo and passes it to onSuccess2, while a parse failure or connection error
 * goes to onError2. The two report overrides add a success or failure event to the parent's own
 * reporting.
 */
package com.qq.reader.cservice.download.onlineEpub;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineEpubQueryMetaTask extends ReaderProtocolJSONTask {

    private QueryMetaCallback mQueryMetaCallback;

    public interface QueryMetaCallback {
        void onSuccess2(MetaInfo metaInfo);

        void onError2();
    }

    private String filePath;

    public OnlineEpubQueryMetaTask(String bookId, String filePath, QueryMetaCallback callback) {
        mQueryMetaCallback = callback;
        this.filePath = filePath;

        setProtocolListener();

        // For example, book ID 123 gives the server base URL followed by getmetacosurl?bid=123.
        mUrl = ServerUrl.redPacketUrls + "getmetacosurl?bid=" + bookId;
    }

    private void setProtocolListener() {
        mListener = new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String jsonData, long contentLength) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // optString returns an empty string for a missing key, so a reply without
                    // cosurl or MD5 still takes the success path here, and the loader decides that
                    // an empty URL is a failure.
                    String cosurl = jsonObject.optString("cosurl");
                    String md5 = jsonObject.optString("MD5");
                    OnlineEpubQueryMetaTask.this.onSuccess(new MetaInfo(cosurl, md5));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON reaches the caller the same way as a connection error.
                    OnlineEpubQueryMetaTask.this.onError();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                OnlineEpubQueryMetaTask.this.onError();
            }
        };
    }

    private void onError() {
        if (mQueryMetaCallback != null) {
            mQueryMetaCallback.onError2();
        }
    }

    private void onSuccess(MetaInfo metaInfo) {
        if (mQueryMetaCallback != null) {
            mQueryMetaCallback.onSuccess2(metaInfo);
        }
    }

    @Override
    protected void reportSuccessToRDM(boolean isDownloadTask) {
        super.reportSuccessToRDM(isDownloadTask);
        RDM.onUserAction("event_epub_meta_info_request", true, getTaskExecTime(), 0L, null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isDownloadTask, Exception error) {
        super.reportFinallyErrorToRDM(isDownloadTask, error);
        Map map = new HashMap();
        if (error != null) {
            // Stored under the key Exception as the exception's string form, two bars, then its
            // message. A null error leaves the map empty.
            map.put("Exception", error.toString() + "||" + error.getMessage());
        }
        RDM.onUserAction("event_epub_meta_info_request", false, getTaskExecTime(), 0L, map, true, false,
                ReaderApplication.getApplicationImp());
    }

    public class MetaInfo {
        public String cosUrl;
        public String md5;

        public MetaInfo(String cosUrl, String md5) {
            this.cosUrl = cosUrl;
            this.md5 = md5;
        }
    }

}
