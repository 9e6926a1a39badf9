/*
 * Sends a ban or unban request for a user on a book to COMMENT_SET_BAN_URL, passing cardId as
 * userId along with the book id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class CommentDetailSetBanCommentTask extends ReaderProtocolJSONTask {
    public CommentDetailSetBanCommentTask(ReaderTaskCallback task, String cardId, long bid, boolean isBan) {
        super(task);
        // op is 1 when isBan is true and 2 when it is false; both branches send the same other
        // parameters.
        if (isBan) {
            this.mUrl = AppConfig3.COMMENT_SET_BAN_URL + "userId=" + cardId + "&bid=" + bid + "&op=1";
        } else {
            this.mUrl = AppConfig3.COMMENT_SET_BAN_URL + "userId=" + cardId + "&bid=" + bid + "&op=2";
        }
    }
}
