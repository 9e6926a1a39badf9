/*
 * Marks a comment as best, or clears that mark, through COMMENT_SET_BEST_URL, sending the card id
 * as cid, the book id and ctype.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class CommentDetailSetBestCommentTask extends ReaderProtocolJSONTask {
    public CommentDetailSetBestCommentTask(ReaderTaskCallback task, String cardId, long bid, int type, boolean isBest) {
        super(task);
        // isBest picks op=1 and false picks op=2; with cid "c9", bid 5 and type 0 the query is
        // cid=c9&bid=5&ctype=0&op=1.
        if (isBest) {
            this.mUrl = AppConfig3.COMMENT_SET_BEST_URL + "cid=" + cardId + "&bid=" + bid + "&ctype=" + type + "&op=1";
        } else {
            this.mUrl = AppConfig3.COMMENT_SET_BEST_URL + "cid=" + cardId + "&bid=" + bid + "&ctype=" + type + "&op=2";
        }
    }
}
