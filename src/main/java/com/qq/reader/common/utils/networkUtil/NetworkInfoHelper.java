package com.qq.reader.common.utils.networkUtil;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network as a web page's process is told it: { connected, type (WIFI, MOBILE ... or empty) }.
 */
public class NetworkInfoHelper {

    public static String getNetworkInfo() {
        try {
            return new JSONObject()
                    .put("connected", NetworkUtil.isNetworkConnected(ReaderApplication.getApplicationImp()))
                    .put("type", DisplayUtils.getNetworkTypeName(ReaderApplication.getApplicationImp()))
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
