/*
 * Requests a popup medal, telling the server through needMedalInfo whether medal details are
 * wanted, based on a flag stored in app preferences. On success and on final failure it logs a
 * medal-specific RDM event after the base task's own reporting, so both records are kept.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetPopupMedalTask extends ReaderProtocolJSONTask {

    public GetPopupMedalTask(ReaderTaskCallback taskListener){
        super(taskListener);
        boolean isNeedFlag = AppConfig.AppConfigPrefs.isNeedMedalInfo(ReaderApplication.getApplicationImp());
        // Boolean concatenation puts the literal text in the query, e.g. ?needMedalInfo=true.
        mUrl = AppConfig3.Medal.popupMedalUrl + "?needMedalInfo="+ isNeedFlag;
    }

    @Override
    protected void reportSuccessToRDM(boolean isReportRequestTime) {
        super.reportSuccessToRDM(isReportRequestTime);
        RDM.onUserAction("event_medal_get_popup_medal", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isReportRequestTime,
                                           Exception errorException) {
        super.reportFinallyErrorToRDM(isReportRequestTime, errorException);
        // Same event name as the success path; only the false success flag and the extra RDM flags
        // tell the outcomes apart.
        RDM.onUserAction("event_medal_get_popup_medal", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }
}
