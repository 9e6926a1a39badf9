/*
 * Requests the tag list for a given version from the /taglist path under readGeneBaseUrl. The task
 * declares that login is needed and that the request is a GET.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QueryReadGeneListTask extends ReaderProtocolJSONTask {
    public QueryReadGeneListTask(ReaderTaskCallback readerTaskCallback,String version) {
        super(readerTaskCallback);
        // The version string is appended unencoded as the only query parameter.
        mUrl = AppConfig3.readGeneBaseUrl + "/taglist?version=" + version;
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
