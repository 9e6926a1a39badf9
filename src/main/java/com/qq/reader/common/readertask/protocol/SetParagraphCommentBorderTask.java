package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Chooses the border the user's paragraph comments are shown in.
 */
public class SetParagraphCommentBorderTask extends ReaderProtocolJSONTask {

    /**
     * The border is put on as a dress of type 204: dressId names it (its callers pass the border's
     * id for both).
     */
    public SetParagraphCommentBorderTask(String borderId, ReaderTaskCallback callback, String dressId) {
        super(callback);
        mUrl = AppConfig3.DRESS_ON_DECO_URL + "dressType=204&dressId=" + dressId;
    }
}
