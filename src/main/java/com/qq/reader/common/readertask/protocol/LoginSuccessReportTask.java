/*
 * Reports a successful login to the server and records the outcome as RDM user actions. The base
 * task calls the three report hooks, and each one calls the superclass first. On success the main
 * event is logged, plus the no-retry event when no retry took place. A first failure logs the
 * no-retry event as failed, and a final failure logs the main event as failed.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class LoginSuccessReportTask extends ReaderProtocolJSONTask {

    public LoginSuccessReportTask(boolean isShowGuid,ReaderTaskCallback listener) {
        super(listener);
        // A true flag becomes refresh=1 and a false flag becomes refresh=0.
        int refresh = isShowGuid ? 1 : 0;
        mUrl = AppConfig3.SERVER_URL + "common/report/login?refresh=" + refresh;
        setFailedType(1, 1);
    }

    @Override
    protected void reportSuccessToRDM(boolean hasReTry) {
        super.reportSuccessToRDM(hasReTry);

        RDM.onUserAction("event_login_success_report", true, getTaskExecTime(),
                0L, null, ReaderApplication.getApplicationImp());

        // The no-retry success event is logged only when the first attempt worked; it pairs with
        // the failed no-retry event from reportFirstTimeErrorToRDM.
        if (!hasReTry) {
            RDM.onUserAction("event_login_success_report_no_retry", true,
                    getTaskExecTime(), 0L, null,
                    ReaderApplication.getApplicationImp());
        }
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        super.reportFirstTimeErrorToRDM(e);
        RDM.onUserAction("event_login_success_report_no_retry", false,
                getTaskExecTime(), 0L, null, true, false,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean hasReTry, Exception e) {
        super.reportFinallyErrorToRDM(hasReTry, e);
        RDM.onUserAction("event_login_success_report", false, getTaskExecTime(),
                0L, null, true, false,
                ReaderApplication.getApplicationImp());
    }
}
