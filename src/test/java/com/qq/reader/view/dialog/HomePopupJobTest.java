/*
 * Drives the launched program through its home tabs to check when AdvDialogManager puts up its
 * pop-ups: a channel ad placed in the shared server's store, an author's thanks letter added to
 * the logged-in reader, and the web view settings and link routing of an ad page dialog. The
 * pop-up tests put their data into the store while holding the store's lock, launch a ProgramHost,
 * and then poll with settle and short sleeps, because fetches and pop-ups arrive after the tap
 * rather than during it. The server, MedalPopupDataManager and AdvDialogManager are shared
 * singletons, so both pop-up tests reset them before launching.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.qmessage.data.MessageStore;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home pop-ups (AdvDialogManager): the stand-in's channel ad (position 204184) shows once its
 * picture is in, over the feed tab when it is chosen, and not again over the next tab once it was
 * shown and closed. An author's thanks letter (the stand-in's thanksCard) pops up over the user
 * centre tab once it was fetched, is marked read in the MessageStore when shown, and comes neither
 * again that day nor on a later day; a newer letter does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePopupJobTest {

    @Test
    public void theChannelAdShowsOverTheFeedTabOnceAndNotAgain() throws Exception {
        // One server is shared by every test, so the ad added to its store here is taken out again
        // in the finally block below.
        StandInServer server = StandInServer.shared();
        // a medal another test's reader got would pop up over the bookshelf first
        MedalPopupDataManager.getInstance().clearMedals();
        // a pop-up that another test's screen left open keeps the manager busy
        AdvDialogManager.getInstance().setState(0);
        // The ad needs real picture bytes, because it only shows once its picture has loaded; a 40
        // by 40 filled bitmap is compressed to PNG and served under id 961.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(220, 60, 60));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.Adv channel = new Store.Adv();
        channel.id = 961;
        channel.position = "204184";
        channel.title = "Reading week";
        // The picture, the ad's URL pointing at it and the ad are all added under the store's
        // lock, so a reader of the store that takes the same lock sees all three together or none
        // of them.
        synchronized (server.getStore()) {
            server.getStore().pictures.put(961L, png.toByteArray());
            channel.imageUrl = server.baseUrl() + "comment/pic/961";
            server.getStore().advs.add(channel);
        }
        ProgramHost host = new ProgramHost(new File("target/screens"));
        try {
            host.launch();
            AdvManager ads = AdvManager.getInstance(host.app());
            // Requests ads every 50 ms, for at most 200 rounds (about 10 seconds), until position
            // 204184 has an entry; if it never arrives, the dialog wait below is what fails.
            for (int i = 0; i < 200 && ads.getAdvList("204184").isEmpty(); i++) {
                ads.requestAdv();
                Thread.sleep(50);
            }
            host.tap("精选");
            Dialog shown = null;
            // A showing dialog counts only if it holds an adv_img view, which tells the ad pop-up
            // apart from any other dialog that ShadowDialog recorded last.
            for (int i = 0; i < 200 && shown == null; i++) {
                host.settle();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest.isShowing() && latest.findViewById(R.id.adv_img) != null) {
                    shown = latest;
                }
                Thread.sleep(50);
            }
            assertNotNull(shown);
            shown.findViewById(R.id.close_btn).performClick();
            host.settle();
            assertFalse(shown.isShowing());

            // After the switch to the benefit tab, twenty settle rounds give the manager time to
            // pop something up; the latest dialog still being the same object proves that no new
            // pop-up was made, and isBusy being false shows the close freed the manager.
            host.tap("福利");
            for (int i = 0; i < 20; i++) {
                host.settle();
                Thread.sleep(50);
            }
            assertSame(shown, ShadowDialog.getLatestDialog());
            assertFalse(AdvDialogManager.getInstance().isBusy());
        } finally {
            // Removes the ad under the same lock it was added with, then keeps requesting until
            // the client's list for 204184 is empty, so later tests do not find the ad cached.
            synchronized (server.getStore()) {
                server.getStore().advs.remove(channel);
            }
            AdvManager ads = AdvManager.getInstance(host.app());
            for (int i = 0; i < 200 && !ads.getAdvList("204184").isEmpty(); i++) {
                ads.requestAdv();
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void anAuthorsThanksLetterShowsOverTheUserCentreOnceAndNotAgain() throws Exception {
        StandInServer server = StandInServer.shared();
        // loginByPhone yields the reader's id as a string; the letter is added to that user in the
        // store.
        Store.User reader = server.getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        Store.ThanksLetter letter = new Store.ThanksLetter();
        Store.ThanksLetter newer = new Store.ThanksLetter();
        synchronized (server.getStore()) {
            letter.mid = 7001;
            // ctime is in seconds, one hour back; the newer letter below uses 60 seconds back, so
            // it is the later of the two.
            letter.ctime = System.currentTimeMillis() / 1000 - 3600;
            // Any book in the store will do, so the first key is taken.
            letter.bid = server.getStore().books.keySet().iterator().next();
            letter.rank = 3;
            letter.reply = "Thank you for reading";
            reader.thanksLetters.add(letter);
        }
        // Same reset as in the ad test: no leftover medal may take the user centre's pop-up, and
        // the manager must not be busy.
        MedalPopupDataManager.getInstance().clearMedals();
        AdvDialogManager.getInstance().setState(0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();
        Dialog shown = letterOverTheUserCentre(host);
        assertNotNull(shown);
        assertEquals("Thank you for reading", ((TextView) shown.findViewById(R.id.tv_letter_content_text)).getText().toString());
        // The title is built from rank 3 set on the letter above.
        assertEquals("打赏第3名", ((TextView) shown.findViewById(R.id.tv_letter_title)).getText().toString());
        shown.findViewById(R.id.btn_letter_close).performClick();
        host.settle();
        assertFalse(shown.isShowing());
        // Closing the letter is what marks mid 7001 as notified in MessageStore.
        assertTrue(MessageStore.getInstance().isNotified(7001));

        // On the same day the read letter does not come back: the helper uses all its rounds and
        // returns null.
        assertNull(letterOverTheUserCentre(host));
        // on a later day the same letter, read already, stays away; a newer one comes
        AppConfig.ThanksCardStore.saveShowTime(String.valueOf(reader.uid), System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertNull(letterOverTheUserCentre(host));
        synchronized (server.getStore()) {
            newer.mid = 7002;
            newer.ctime = System.currentTimeMillis() / 1000 - 60;
            newer.bid = letter.bid;
            newer.rank = 1;
            newer.reply = "See you in the next book";
            reader.thanksLetters.add(newer);
        }
        // Only the unread letter with mid 7002 is eligible now, so it is the one that shows.
        Dialog next = letterOverTheUserCentre(host);
        assertNotNull(next);
        assertEquals("See you in the next book", ((TextView) next.findViewById(R.id.tv_letter_content_text)).getText().toString());
    }

    @Test
    public void anAdPagesWebViewKeepsFilePagesAndOtherSitesAway() throws Exception {
        ProgramHost host = new ProgramHost(new File("target/screens"));
        Activity home = host.launch();
        // A ConfigDialog is reached through its AdvWebDialog type to read the webView it builds.
        AdvWebDialog dialog = new ConfigDialog(home, "h5/page", "channel");
        WebSettings settings = dialog.webView.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        ShadowWebView web = shadowOf(dialog.webView);
        // A URL under SERVER_ROOT is loaded inside the dialog's web view.
        web.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, AppConfig3.SERVER_ROOT + "h5/next");
        assertEquals(AppConfig3.SERVER_ROOT + "h5/next", web.getLastLoadedUrl());
        // A URL on another host is not loaded; the last loaded URL stays put and the home activity
        // starts an ACTION_VIEW intent for it.
        web.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "https://elsewhere.example/page");
        assertEquals(AppConfig3.SERVER_ROOT + "h5/next", web.getLastLoadedUrl());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://elsewhere.example/page", opened.getDataString());
    }

    /** Goes between the benefit and user centre tabs until a thanks letter shows (null if none does). */
    private static Dialog letterOverTheUserCentre(ProgramHost host) throws Exception {
        // Each round taps the user centre, checks five times 50 ms apart for a letter dialog, then
        // taps the benefit tab so the next tap shows the user centre afresh; 20 rounds bound the
        // wait to about 5 seconds plus settle time.
        for (int round = 0; round < 20; round++) {
            host.tap("我的");
            for (int i = 0; i < 5; i++) {
                host.settle();
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_letter_content_text) != null) {
                    return latest;
                }
                Thread.sleep(50);
            }
            host.tap("福利");
        }
        return null;
    }
}
