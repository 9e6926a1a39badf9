/*
 * Sets up a GET JSON task, requiring login, that fetches the user's reading gene from
 * USER_READ_GENE_URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 查询用户阅读基因
 */

public class QueryUserReadGeneTask extends ReaderProtocolJSONTask {

    public QueryUserReadGeneTask(ReaderTaskCallback callback) {
        super(callback);
        // version=v2 is appended after a bare ?, so USER_READ_GENE_URL is assumed to carry no
        // query string yet.
        mUrl = AppConfig3.USER_READ_GENE_URL+"?version=v2";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
