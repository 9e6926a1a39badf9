package com.qq.reader.view.dialog;

import android.app.Dialog;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.start.ProgramHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The medal pop-up, from the program's start: the user centre tab fetches the medals the reader
 * got (the stand-in's medal/popup), and the next time the tab shows, AdvDialogManager pops up the
 * first of them with the reader's place among its owners; the shown medals are reported, so the
 * pop-up does not come again.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalPopupJobTest {

    @Test
    public void theUserCentreTabPopsUpTheReadersNewMedalOnce() throws Exception {
        Store store = StandInServer.shared().getStore();
        long reader = Long.parseLong(ProgramHost.loginByPhone());
        synchronized (store) {
            store.medalOwners.get("m1").add(reader);
            store.medalOwners.get("m4").add(reader);
        }
        MedalPopupDataManager.getInstance().clearMedals();
        // a pop-up that another test's screen left open keeps the manager busy
        AdvDialogManager.getInstance().setState(0);
        ProgramHost host = new ProgramHost(new File("target/screens"));
        host.launch();

        Dialog shown = null;
        for (int round = 0; round < 20 && shown == null; round++) {
            host.tap("我的");
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()
                    && latest.findViewById(R.id.tv_metal_homepage_pop_window_name) != null) {
                shown = latest;
            } else {
                host.tap("福利");
                Thread.sleep(50);
            }
        }
        assertNotNull(shown);
        assertEquals("First book", ((TextView) shown.findViewById(R.id.tv_metal_homepage_pop_window_name)).getText().toString());
        assertEquals("第2位获得该勋章", ((TextView) shown.findViewById(R.id.tv_metal_homepage_pop_window_rank)).getText().toString());
        shown.findViewById(R.id.iv_metal_homepage_pop_window_close).performClick();
        host.settle();
        assertFalse(shown.isShowing());
        for (int i = 0; i < 100 && !MedalPopupDataManager.getInstance().getReportMedalList().isEmpty(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(MedalPopupDataManager.getInstance().getReportMedalList().isEmpty());
        assertTrue(store.user(reader).medalsShown.contains("m1"));

        for (int round = 0; round < 4; round++) {
            host.tap("福利");
            host.tap("我的");
        }
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(AdvDialogManager.getInstance().isBusy());
    }
}
