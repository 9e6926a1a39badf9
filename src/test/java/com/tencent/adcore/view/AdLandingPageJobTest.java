/*
 * Opens AdLandingPageActivity with a URL and a TadOrder in its intent and checks how its
 * AdCorePage handles titles, load errors, a missing network and links to other apps. No real page
 * loads, so the tests call the web view clients' callbacks through their shadows and then read the
 * page's views, visibilities and error type. The open helper sets the activity up and idles the
 * main looper, so work posted during creation has run before a test looks at the page.
 */
package com.tencent.adcore.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.tads.data.TadOrder;
import com.tencent.tads.splash.AdLandingPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
 * it does not load. A link to an app opens it once the reader agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageJobTest {

    private static ActivityController<AdLandingPageActivity> open(String url) {
        TadOrder order = new TadOrder();
        // The order's oid 8001 matches the oid in the landing URLs the tests pass in.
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

        // The title reaches the page through the chrome client, and the page shows it once loading
        // finishes; after this one page, the previous button stays hidden.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Autumn sale");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("Autumn sale", page.titleView.getText().toString());
        assertEquals(View.GONE, page.mImgBtnPrevious.getVisibility());

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; it swaps the web view for the error
        // panel and records ERROR_PAGE.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(AdCorePage.ERROR_PAGE, page.mErrorType);

        // The first back only closes the error panel, bringing back the web view and the earlier
        // title with the activity still open; the second back finishes it.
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
        // The active network is cleared before the activity is built, so the page finds no network
        // as it starts and records ERROR_NETWORK instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdLandingPageActivity activity = open(StandInServer.shared().baseUrl() + "ads/tad/landing?oid=8001").get();
        AdCorePage page = activity.getPage();
        WebView web = (WebView) page.mWebViewWrapper.getWebview();
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
        assertEquals(AdCorePage.ERROR_NETWORK, page.mErrorType);
        // Tapping the panel while still offline loads no URL and leaves the panel visible.
        page.mLnrError.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.mLnrError.getVisibility());
    }
    @Test
    public void anAppLinkOpensTheAppOnlyOnceTheReaderAgrees() throws Exception {
        AdLandingPageActivity activity = open(StandInServer.shared().baseUrl() + "ads/tad/landing?oid=8001").get();
        AdCorePage page = activity.getPage();
        WebView web = (WebView) page.mWebViewWrapper.getWebview();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = "tidewatch://tide?day=1";
        // The ResolveInfo is registered for an ACTION_VIEW of this exact link, so the package
        // manager resolves it to an app labelled Tide Watch, whose label the prompt then quotes.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.tidewatch";
        app.activityInfo.name = "com.example.tidewatch.Main";
        app.nonLocalizedLabel = "Tide Watch";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);

        // A web URL returns false, which lets the web view load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, StandInServer.shared().baseUrl() + "ads/tad/landing?oid=8001"));
        // The app link is taken over (true), but nothing starts until the reader answers the
        // dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("\"Tide Watch\""));
        // Agreeing starts the app with "&_time=" appended to the link's data and the isOpenApp
        // extra set.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getDataString().startsWith(link + "&_time="));
        assertTrue(opened.getBooleanExtra("isOpenApp", false));

        // a link that no app takes opens nothing and asks nothing
        ask.dismiss();
        // A scheme that no app resolves is still taken over, yet no new dialog shows (the last one
        // was dismissed) and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "nowhere://x"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
