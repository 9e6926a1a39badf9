/*
 * Builds a JSON protocol task whose request URL is the configured batch-pay endpoint followed
 * directly by the caller's sign type and id string.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class BatchPayObtainKapaiTask extends ReaderProtocolJSONTask {
    public BatchPayObtainKapaiTask(ReaderTaskCallback callback, String signTypeAndId) {
        super(callback);
        // The suffix is joined by plain string concatenation, so the caller must supply it already
        // formatted for the endpoint.
        mUrl = AppConfig3.batchPayObtainKapaiUrl + signTypeAndId;
    }
}
