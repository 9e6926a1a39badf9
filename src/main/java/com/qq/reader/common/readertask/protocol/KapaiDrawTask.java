/*
 * Builds a card-draw request for a number of cards, optionally tied to one book. Counts below one
 * are rejected before any URL is built. Both report overrides only call the superclass.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 卡牌抽卡接口
 * 
 */

public class KapaiDrawTask extends ReaderProtocolJSONTask {

    public KapaiDrawTask(int drawCount, String optionBookId) {
        if (drawCount < 1) {
            // 不允许抽取小于1张卡牌
            throw new IllegalArgumentException("count should be at least 1.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig3.KAPAI_DRAW_URL);
        sb.append("count=");
        sb.append(drawCount);
        // The bid parameter is added only for a non-empty id: 3 cards for book 88 give
        // count=3&bid=88, while a null or empty id gives count=3.
        if (!TextUtils.isEmpty(optionBookId)) {
            sb.append("&bid=");
            sb.append(optionBookId);
        }
        mUrl = sb.toString();
        setFailedType(1, 2);

    }

    /**
     * Only calls the superclass, so success reporting works as it does in the base task.
     */
    @Override
    protected void reportSuccessToRDM(boolean hasReTry) {
        super.reportSuccessToRDM(hasReTry);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean hasReTry, Exception e) {
        super.reportFinallyErrorToRDM(hasReTry, e);
    }

}
