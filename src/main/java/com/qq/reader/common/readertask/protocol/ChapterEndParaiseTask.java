package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Praises (agrees with) a reply, at a chapter's end or in a comment's replies.
 */
public class ChapterEndParaiseTask extends ReaderProtocolJSONTask {

    public ChapterEndParaiseTask(ReaderTaskCallback callback, long bid, String replyId, int ctype) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "comment/agreereply?bid=" + bid + "&replyid=" + replyId + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
