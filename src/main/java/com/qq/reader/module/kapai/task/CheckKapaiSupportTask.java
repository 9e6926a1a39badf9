/*
 * Builds a JSON protocol task whose request URL is the configured support-check endpoint with the
 * caller's id, type and chapter string appended.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 判断当前书籍的章节是否支持卡牌
 */
public class CheckKapaiSupportTask extends ReaderProtocolJSONTask {

    public CheckKapaiSupportTask(ReaderTaskCallback callback, String idTypeChapterId) {
        super(callback);
        // Because nothing is inserted between the two parts, any separator the endpoint needs must
        // already be in the suffix.
        mUrl = AppConfig3.checkKapaiSupportUrl + idTypeChapterId;
    }
}
