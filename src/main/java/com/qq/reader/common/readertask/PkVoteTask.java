package com.qq.reader.common.readertask;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * A vote in a PK card (id) for one of its two sides (voteType).
 */
public class PkVoteTask extends ReaderProtocolJSONTask {
    public PkVoteTask(String id, int voteType, ReaderTaskCallback task) {
        super(task);
        mUrl = AppConfig3.PK_VOTE_URL + "id=" + id + "&type=" + voteType;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
