/*
 * Protocol JSON task that sends its request as POST and adds a "Content-Encoding: gzip" entry to
 * the shared header map each time the basic headers are requested.
 */
package com.qq.reader.common.readertask.ordinal;

import java.util.HashMap;

public class ReaderProtocolPostGzipJSONTask extends ReaderProtocolJSONTask {

    public ReaderProtocolPostGzipJSONTask() {
    }

    public ReaderProtocolPostGzipJSONTask(ReaderTaskCallback callback) {
        super(callback);
    }

    @Override
    public String getRequestMethod(){
        return "POST";
    }

    @Override
    public HashMap<String,String> getBasicHeader(){
        mHeaders.put("Content-Encoding", "gzip");
        return mHeaders;
    }
}
