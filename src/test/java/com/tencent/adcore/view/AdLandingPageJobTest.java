package com.tencent.adcore.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.tads.data.TadOrder;
import com.tencent.tads.splash.AdLandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landing page of an ad (AdLandingPageActivity, as a splash ad's click opens it): the page loads
 * the ad's URL in its web view and takes the page's title; a page that fails shows the error panel,
 * which back hides before it leaves the screen; with no network the panel shows at once and a tap on
 * it does not load.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageJobTest {

    private static ActivityController<AdLandingPageActivity> open(String url) {
        TadOrder order = new TadOrder();
        order.oid = "8001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdLandingPageActivity.class)
                .putExtra(AdLandingPageActivity.EXTRA_URL, url)
                .putExtra(AdLandingPageActivity.EXTRA_ORDER, order);
        ActivityController<AdLandingPageActivity> controller = Robolectric.buildActivity(AdLandingPageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void landingPageLoadsTheAdsUrlAndBackLeavesItsErrorFirst() throws Exception {
        String url = StandInServer.shared().baseUrl() + "ads/tad/landing?oid=8001";
        AdLandingPageActivity activity = open(url).get();
        AdCorePage page = activity.getPage();
        WebView web = (WebView) page.mWebViewWrapper.getWebview();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Autumn sale");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("Autumn sale", page.titleView.getText().toString());
        assertEquals(View.GONE, page.mImgBtnPrevious.getVisibility());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(AdCorePage.ERROR_PAGE, page.mErrorType);

        activity.onBackPressed();
        assertEquals(View.GONE, page.mLnrError.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("Autumn sale", page.titleView.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheErrorShowsAndATapWaits() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdLandingPageActivity activity = open(StandInServer.shared().baseUrl() + "ads/tad/landing?oid=8001").get();
        AdCorePage page = activity.getPage();
        WebView web = (WebView) page.mWebViewWrapper.getWebview();
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
        assertEquals(AdCorePage.ERROR_NETWORK, page.mErrorType);
        page.mLnrError.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
    }
}
