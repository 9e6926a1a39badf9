/*
 * Deletes a reply on a book through DEL_REPLY_URL; the task requires login and is built without a
 * callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DelReplyTask extends ReaderProtocolJSONTask {
    public DelReplyTask(String bookId, String replyId, int replyType) {
        this.mUrl = AppConfig3.BookStoreUrls.DEL_REPLY_URL + "bid=" + bookId + "&replyid=" + replyId + "&ctype=" + replyType;
        setFailedType(1);
    }

    /**
     * Returning true marks this request as needing a logged-in user.
     */
    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
