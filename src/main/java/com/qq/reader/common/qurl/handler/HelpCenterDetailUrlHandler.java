/*
 * Opens the help-center detail page for the "detail" action, taking the question id from the "qid"
 * parameter. handle returns false for any other action.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;
import java.util.Map;

public class HelpCenterDetailUrlHandler extends BaseQurlHandler {

    private final String detailAction = "detail";

    public HelpCenterDetailUrlHandler(Activity activity, String urlAction, String urlParams) {
        super(activity, urlAction, urlParams);
    }

    @Override
    public void addActions(List<String> supportActions) {
        supportActions.add(detailAction);
    }

    @Override
    public boolean handle() throws Exception {
        boolean hasHandle = false;
        String action = getAction();
        Map<String, String> paramsMap = getParameterMap();
        if (detailAction.equalsIgnoreCase(action)){
            int qid = 0;
            try {
                // A missing or non-numeric "qid", or a null map, throws here. The error is logged
                // and qid stays 0, so the detail page still opens with id 0.
                qid = Integer.valueOf(paramsMap.get("qid"));
            } catch (Exception e) {
                Logger.e("goHelpCenterDetail", e.getMessage());
            }
            JumpUtil.goHelpCenterDetail(getActivity(), qid);
            hasHandle = true;
        }
        return hasHandle;
    }
}
