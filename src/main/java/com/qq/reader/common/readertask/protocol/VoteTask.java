package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Casts votes (month or recommend tickets) for a book: type 0 a reward (coins), 1 recommend tickets, 2 month tickets.
 */
public class VoteTask extends ReaderProtocolJSONTask {

    public VoteTask(int type, long bookId, int num, int amount, ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "vote/vote?type=" + type + "&bid=" + bookId + "&num=" + num + "&amount=" + amount;
    }

    /** A vote from the vote dialog: also names the chapter, the gift activity and where it came from. */
    public VoteTask(int type, long bookId, int chapterId, int amount, int activityId, int isFrom, ReaderTaskCallback callback) {
        this(type, bookId, -1, amount, callback);
        mUrl += "&cid=" + chapterId + "&activityId=" + activityId + "&from=" + isFrom;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
