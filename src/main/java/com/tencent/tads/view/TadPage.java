package com.tencent.tads.view;

import android.content.Context;

import com.tencent.adcore.view.AdCorePage;
import com.tencent.tads.data.TadOrder;

/** The landing page of a splash ad: its exceptions and mind pings go to SplashReporter for the order. */
public class TadPage extends AdCorePage {
    public TadPage(Context context, TadOrder order, boolean isIndependentActivity) {
        super(context, order == null ? null : order.oid, isIndependentActivity);
        if (order != null) {
            setPageEventListener(new TadPageListener(this, order));
        }
    }
}
