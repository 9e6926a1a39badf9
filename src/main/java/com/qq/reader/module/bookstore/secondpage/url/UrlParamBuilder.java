/*
 * Builds a query string from a Bundle. Each non-empty value adds "&name=value", and the first "&"
 * becomes "?" before the result is appended to the base URL.
 */
package com.qq.reader.module.bookstore.secondpage.url;

import android.os.Bundle;
import android.text.TextUtils;

public class UrlParamBuilder {
    /**
     * param must be non-null; the keys are appended in this fixed order.
     */
    public static String buildUrlWithParams(String baseUrl, Bundle param) {
        StringBuilder params = new StringBuilder();
        String sex = param.getString("KEY_ACTIONTAG", "");
        if (!TextUtils.isEmpty(sex)) {
            params.append("&sex=").append(sex);
        }

        String adid = param.getString("URL_BUILD_PERE_ADVS", "");
        if (!TextUtils.isEmpty(adid)) {
            params.append("&adid=").append(adid);
        }

        // An absent key defaults to 1, so pagestamp=1 is added unless a value of zero or less is
        // stored.
        long pageIndex = param.getLong("KEY_PAGEINDEX", 1);
        if (pageIndex > 0) {
            params.append("&pagestamp=").append(pageIndex);
        }

        String signal = param.getString("URL_BUILD_PERE_SIGNAL", "");
        if (!TextUtils.isEmpty(signal)) {
            params.append("&signal=").append(signal);
        }
        String bids=param.getString("bids","");
        if(!TextUtils.isEmpty(bids)){
            params.append("&bids=").append(bids);
        }
        String urlParams = params.toString();
        if (!TextUtils.isEmpty(urlParams)) {
            // Only the leading "&" is replaced. Example: sex "1" and page 2 give baseUrl +
            // "?sex=1&pagestamp=2".
            return baseUrl + urlParams.replaceFirst("&", "?");
        }
        return baseUrl;
    }
}
