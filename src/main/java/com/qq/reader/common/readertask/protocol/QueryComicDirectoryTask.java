/*
 * Requests a comic's directory. The request passes the comic id together with the client's last
 * known update time and count, so the result can be compared with what is already held.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryComicDirectoryTask extends ReaderProtocolJSONTask {
    /*
        comic：漫画
     */
    public QueryComicDirectoryTask(ReaderTaskCallback callback, String comicId, long lastUpdateTime, int lastCount, int wd) {
        super(callback);
        // All four values are appended unencoded in a fixed order, e.g. "c1", 0, 0, 720 give
        // "?comicId=c1&lastUpdateTime=0&lastCount=0&wd=720".
        mUrl = AppConfig3.comicDirectoryUrl + "?comicId=" + comicId
                + "&lastUpdateTime=" + lastUpdateTime
                + "&lastCount=" + lastCount
                + "&wd=" + wd;
    }
}
