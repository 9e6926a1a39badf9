/*
 * Forwards page exceptions and ping events from an AdCorePage to SplashReporter, attaching the
 * order given at construction to each ping.
 */
package com.tencent.tads.view;

import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdCorePage;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.report.SplashReporter;

class TadPageListener implements AdCorePage.PageEventListener {

    final TadPage page;
    final TadOrder order;

    TadPageListener(TadPage page, TadOrder order) {
        this.page = page;
        this.order = order;
    }

    @Override
    public void onException(Throwable e, String from) {
        SplashReporter.getInstance().reportException(e, from);
    }

    @Override
    public void onMindPing(String oid, String end) {
        SLog.d("TadPage", "onMindPing, oid: " + oid + ", type: " + end);
        // The oid argument is only logged; the stored order is what gets reported.
        SplashReporter.getInstance().pingMind(order, end);
    }

}
