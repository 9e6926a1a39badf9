package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Praises (agrees with) a comment of a book.
 */
public class ParaiseTask extends ReaderProtocolJSONTask {

    public ParaiseTask(ReaderTaskCallback callback, long bid, String commentId, int ctype) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "comment/agree?bid=" + bid + "&commentid=" + commentId + "&ctype=" + ctype;
    }

    /**
     * The praise of a target that carries its page's qurl along (ParaiseRequest).
     */
    public ParaiseTask(ReaderTaskCallback callback, long bid, String commentId, int ctype, String extra) {
        this(callback, bid, commentId, ctype);
        if (extra != null && extra.length() > 0) {
            mUrl += "&extra=" + android.net.Uri.encode(extra);
        }
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
