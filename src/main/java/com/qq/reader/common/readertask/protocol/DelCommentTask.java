/*
 * Deletes a comment by sending the book id, comment id and comment type as a query on
 * DEL_COMMENT_URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class DelCommentTask extends ReaderProtocolJSONTask {
    /**
     * No callback is passed; the superclass's no-argument constructor is used.
     */
    public DelCommentTask(String bookId, String commentId, int commentType) {
        this.mUrl = AppConfig3.DEL_COMMENT_URL + "bid=" + bookId + "&commentid=" + commentId + "&ctype=" + commentType;
    }
}
