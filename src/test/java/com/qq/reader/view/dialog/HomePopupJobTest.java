package com.qq.reader.view.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.qq.reader.R;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The home pop-ups (AdvDialogManager): the stand-in's channel ad (position 204184) shows once its
 * picture is in, over the feed tab when it is chosen, and not again over the next tab once it was
 * shown and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePopupJobTest {

    @Test
    public void theChannelAdShowsOverTheFeedTabOnceAndNotAgain() throws Exception {
        StandInServer server = StandInServer.shared();
        // a medal another test's reader got would pop up over the bookshelf first
        MedalPopupDataManager.getInstance().clearMedals();
        // a pop-up that another test's screen left open keeps the manager busy
        AdvDialogManager.getInstance().setState(0);
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(220, 60, 60));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.Adv channel = new Store.Adv();
        channel.id = 961;
        channel.position = "204184";
        channel.title = "Reading week";
        synchronized (server.getStore()) {
            server.getStore().pictures.put(961L, png.toByteArray());
            channel.imageUrl = server.baseUrl() + "comment/pic/961";
            server.getStore().advs.add(channel);
        }
        ProgramHost host = new ProgramHost(new File("target/screens"));
        try {
            host.launch();
            AdvManager ads = AdvManager.getInstance(host.app());
            for (int i = 0; i < 200 && ads.getAdvList("204184").isEmpty(); i++) {
                ads.requestAdv();
                Thread.sleep(50);
            }
            host.tap("精选");
            Dialog shown = null;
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

            host.tap("福利");
            for (int i = 0; i < 20; i++) {
                host.settle();
                Thread.sleep(50);
            }
            assertSame(shown, ShadowDialog.getLatestDialog());
            assertFalse(AdvDialogManager.getInstance().isBusy());
        } finally {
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
}
