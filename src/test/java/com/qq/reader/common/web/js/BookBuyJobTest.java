/*
 * Drives the BookBuyController bridge of book.html in WebBrowserForContents by handing the web
 * view client a jsbridge URL, as a click on the page would. Setup logs a reader in and keeps that
 * reader's Store record, so a test can fund it before buying. The bridge answers the page by
 * loading javascript:bought(n), which waitForCallback watches for. A free book ends with bought(0)
 * and a shelf mark pointing at a non-empty epub. A priced book goes through the buy dialog and
 * ends with bought(1) and no mark. An unknown book shows a download-failed toast instead.
 * MarkDbHandler.reset runs after every test.
 */
package com.qq.reader.common.web.js;

import com.qq.reader.start.ProgramHost;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.FixedWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page of the app buys a whole book through the BookBuyController bridge: the book is first
 * asked for as a download (book/wholedownload); a free book comes down and stands on the shelf, a
 * book still to be bought offers the buy dialog, and the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BookBuyJobTest {

    private WebBrowserForContents screen;
    private FixedWebView webView;
    private Store.User reader;

    @Before
    public void openThePage() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // The record is kept so a test can set coins and coupons before it buys.
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        Intent start = new Intent().putExtra(WebBrowserForContents.WEB_CONTENT, "book.html");
        screen = Robolectric.buildActivity(WebBrowserForContents.class, start).setup().get();
        webView = (FixedWebView) screen.findViewById(R.id.webview);
    }

    @After
    public void closeDatabase() {
        MarkDbHandler.reset();
    }

    private void buy(long bid, String name, int price) throws Exception {
        // The order JSON goes through Uri.encode so its quotes and braces stay in one path
        // segment. The last segment, "bought", names the page function the answer is loaded as.
        String order = "{\"bookid\":" + bid + ",\"bookname\":\"" + name + "\",\"price\":" + price + ",\"discount\":100}";
        // A true return means the client took the jsbridge URL instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jsbridge://BookBuyController/buyBook/" + Uri.encode(order) + "/bought"));
    }

    /**
     * Polls for up to 200 rounds of 50 ms and returns the first loaded URL starting with
     * "javascript:bought". Otherwise it returns the last loaded URL, so the failing assertion
     * shows what the page got instead.
     */
    private String waitForCallback() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:bought")) {
                return url;
            }
            Thread.sleep(50);
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aFreeBookIsDownloadedAndPutOnTheShelf() throws Exception {
        buy(1001, "The Lighthouse Keeper", 0);
        assertEquals("javascript:bought(0)", waitForCallback());
        // The shelf mark is looked up by book id, and its path leads to the downloaded file.
        Mark mark = MarkDbHandler.getInstance().getBookMark(1001);
        assertNotNull(mark);
        File book = new File(mark.getBookPath());
        assertTrue(book.getName().endsWith(".epub") && book.length() > 0);
    }

    @Test
    public void aBookToBeBoughtOffersTheBuyDialogAndBillingAnswersUnpaid() throws Exception {
        reader.coins = 100;
        reader.coupons = 20;
        buy(1004, "Salt Roads", 60);
        AlertDialog dialog = null;
        // The loop takes the latest dialog only when it is an AlertDialog that is actually
        // showing.
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing()) {
                dialog = (AlertDialog) latest;
            }
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        // the balance (100 coins, 20 coupons) comes in and covers the 60 of the price
        String confirm = screen.getString(R.string.alert_dialog_buy_confirm);
        // Waits until the positive button reads the confirm text before clicking it.
        for (int i = 0; i < 200 && !confirm.equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:bought(1)", waitForCallback());
        // The callback carries 1 here, yet book 1004 gets no shelf mark.
        assertEquals(null, MarkDbHandler.getInstance().getBookMark(1004));
    }

    @Test
    public void aBookTheServerDoesNotHaveIsToldAsAFailedDownload() throws Exception {
        buy(9999, "No Such Book", 0);
        // For an unknown book the toast is the only sign of failure, so the loop waits for it to
        // appear.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(screen.getString(R.string.download_faile),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
        // the page's callback is not told
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("book.html"));
    }
}
