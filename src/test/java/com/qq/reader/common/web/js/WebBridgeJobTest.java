/*
 * Opens helpDetail.html in WebBrowserForContents and feeds the web view client four jsbridge URLs
 * in turn: a dialog whose button opens another page, a book-list editor, a qurl action, and an
 * unknown bridge. Each effect is read back from Robolectric's records of dialogs and started
 * activities. getNextStartedActivity removes the entry it returns, so the final null shows the
 * unknown bridge started nothing new.
 */
package com.qq.reader.common.web.js;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.view.FixedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS bridges of the web screen answer a page loaded in its WebView: the page calls them by
 * loading "jsbridge://name/method/args...".
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobTest {

    private static void pageCalls(WebBrowserForContents screen, String url) {
        FixedWebView webView = (FixedWebView) screen.findViewById(R.id.webview);
        // The client must take each bridge URL. The looper is then idled so work the bridge posts
        // runs before the checks.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsTheBridgesOfItsScreen() {
        Intent start = new Intent().putExtra(WebBrowserForContents.WEB_CONTENT, "helpDetail.html");
        WebBrowserForContents screen = Robolectric.buildActivity(WebBrowserForContents.class, start).setup().get();

        // an alert whose button opens another page
        pageCalls(screen, "jsbridge://JsPopUpDialog/showDialog/Notice/The rules changed/Read them/1000/rules.html");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("The rules changed", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        alert.findViewById(R.id.alert_positive).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebBrowserForContents.class.getName(), next.getComponent().getClassName());
        assertEquals("rules.html", next.getStringExtra(WebBrowserForContents.WEB_CONTENT));

        // a new book list
        pageCalls(screen, "jsbridge://JSBookList/createBookList/1001");
        assertEquals("com.qq.reader.module.booklist.editbooklist.view.BookListEditActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the page hands the screen a qurl
        pageCalls(screen, "jsbridge://AndroidJS/pageAction/" + Uri.encode("uniteqqgreader://nativepage/book/detail?bid=1001"));
        assertTrue(shadowOf(screen).getNextStartedActivity() != null);

        // an unknown bridge is taken and does nothing
        pageCalls(screen, "jsbridge://NoSuchBridge/run/1");
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
