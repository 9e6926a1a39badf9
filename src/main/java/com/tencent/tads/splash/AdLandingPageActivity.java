package com.tencent.tads.splash;

import android.os.Bundle;

import com.qq.reader.statistics.hook.view.HookActivity;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.view.TadPage;

/**
 * The screen of an ad's landing page (TadPage) at AD_LANDING_PAGE_URL: opened by a click on the
 * splash ad (with its order, landing_page_order) and by the canvas ad (with its oid only). Back goes
 * back in the page first.
 */
public class AdLandingPageActivity extends HookActivity {
    public static final String EXTRA_URL = "AD_LANDING_PAGE_URL";
    public static final String EXTRA_OID = "landing_page_oid";
    public static final String EXTRA_ORDER = "landing_page_order";

    private TadPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TadOrder order = getIntent().getParcelableExtra(EXTRA_ORDER);
        String oid = getIntent().getStringExtra(EXTRA_OID);
        if (order == null && oid != null) {
            order = new TadOrder();
            order.oid = oid;
        }
        page = new TadPage(this, order, true);
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    public TadPage getPage() {
        return page;
    }

    @Override
    public void onBackPressed() {
        if (page.canGoBack()) {
            page.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        page.destroy();
        super.onDestroy();
    }
}
