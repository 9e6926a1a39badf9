/*
 * Runs a JSON protocol request for a native page and lets that page watch it. Each success,
 * first-time error and final error report is handled by the superclass first, then passed on with
 * the task's execution time to the page given through setPage. Before sending, the page's own
 * headers are merged into the request headers; with no page set, the task acts as its superclass.
 */
package com.qq.reader.module.bookstore.qnative.net;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import java.util.HashMap;
import java.util.Map;

public class NativeDataProtocolTask extends ReaderProtocolJSONTask{
    /**
     * May stay null; all three report hooks and refreshHeader check it before reaching the page.
     */
    private BaseNativePage mPage;

    public void setPage(BaseNativePage page) {
        mPage = page;
    }

    @Override
    protected void reportSuccessToRDM(boolean duringRedirect) {
        super.reportSuccessToRDM(duringRedirect);
        if (mPage != null) {
            mPage.onReportSuccess(duringRedirect, getTaskExecTime());
        }
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean duringRedirect, Exception e) {
        super.reportFinallyErrorToRDM(duringRedirect, e);
        if (mPage != null) {
            mPage.onReportFinallyError(duringRedirect, e, getTaskExecTime());
        }
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        super.reportFirstTimeErrorToRDM(e);
        if (mPage != null) {
            mPage.onReportFirstTimeError(e, getTaskExecTime());
        }
    }

    @Override
    protected void refreshHeader(HashMap<String, String> header) {
        // The page's entries are put after the base headers, so a page value replaces a base value
        // under the same key; a null or empty page map adds nothing.
        super.refreshHeader(header);
        if (mPage != null) {
            HashMap<String, String> pageHeader = mPage.getHeaders();
            if (pageHeader != null && pageHeader.size() > 0) {
                for (Map.Entry<String, String> entry:pageHeader.entrySet()) {
                    header.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

}
