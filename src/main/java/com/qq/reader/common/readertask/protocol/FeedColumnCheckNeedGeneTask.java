/*
 * Asks FEED_COLUMN_CHECK_NEED_GENE_URL, with no parameters, whether the feed column needs gene
 * data.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class FeedColumnCheckNeedGeneTask extends ReaderProtocolJSONTask {
    public FeedColumnCheckNeedGeneTask(ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.FEED_COLUMN_CHECK_NEED_GENE_URL;
    }
}
