/*
 * Reports that a medal popup was shown, appending caller-built parameters to the report address,
 * and records each outcome to RDM under one event name.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 徽章弹窗上报
 */
public class ReportPopupMedalTask extends ReaderProtocolJSONTask{


    public ReportPopupMedalTask(ReaderTaskCallback callback, String paras) {
        super(callback);
        // paras is appended as-is, so it must already be a correctly encoded query fragment.
        mUrl = AppConfig3.MedalUrls2.REPORT_POPUP_MEDAL_URL + paras;
        setFailedType(1);
    }


    @Override
    protected void reportSuccessToRDM(boolean isCache) {
        super.reportSuccessToRDM(isCache);
        // Success is recorded with the task's run time, after the base report.
        RDM.onUserAction("event_medal_report_popup_medal", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isCache, Exception e) {
        super.reportFinallyErrorToRDM(isCache, e);
        // Failure uses the longer onUserAction overload, passing the extra flags true and false.
        RDM.onUserAction("event_medal_report_popup_medal", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
