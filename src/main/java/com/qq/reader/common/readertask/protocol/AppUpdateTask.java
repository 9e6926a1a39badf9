package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.util.HashMap;

/**
 * Asks the update-check URL whether an app update exists and returns the JSON result through the
 * callback, tagging the request with an action header.
 */
public class AppUpdateTask extends ReaderProtocolJSONTask
{

    public AppUpdateTask(ReaderTaskCallback callBack)
    {
        super(callBack);
        mUrl = AppConfig3.checkUpdateUrl;
    }

    @Override
    public HashMap<String, String> getBasicHeader()
    {
        // put overwrites the key, so repeated calls leave one action header and keep any headers
        // already in mHeaders.
        mHeaders.put("action",
                "checkupdate");
        return mHeaders;
    }
}
