/*
 * Opens a key page whenever the parameter map holds a "key" entry, whatever the action is:
 * canHandle always returns true and addActions registers nothing. handle returns false when the
 * map is null or has no "key".
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

public class ReaderKeyUrlHandler extends BaseQurlHandler {

    private final String keyAction = "key";

    public ReaderKeyUrlHandler(Activity activity, String urlAction, String urlParams) {
        super(activity, urlAction, urlParams);
    }

    @Override
    public void addActions(List<String> supportActions) {

    }

    @Override
    public boolean handle() throws Exception {
        boolean hasHandle = false;
        Map<String, String> paramsMap = getParameterMap();
        if (paramsMap != null && paramsMap.containsKey("key")) {
            String key = paramsMap.get("key");
            // containsKey is also true for a key mapped to null, so key can be null here.
            JumpUtil.goKeyPage(getActivity(), key, 14, getJumpParameter());
            hasHandle = true;
        }
        return hasHandle;
    }

    @Override
    public boolean canHandle() {
        return true;
    }
}
