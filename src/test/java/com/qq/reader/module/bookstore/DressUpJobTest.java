package com.qq.reader.module.bookstore;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.appconfig.AppConfig.ReadConfig;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.bookstore.qnative.activity.NativeRankDecoActivity;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The dress-up picker, from the program's start: the benefit tab's reading background card opens
 * it (NativeRankDecoActivity); it shows the stand-in's backgrounds, puts a free one on, sends a
 * reader without VIP to open it for a VIP one (a month VIP reader puts a month one on, not a year
 * one), and its fonts tab fetches a font and puts it on.
 */
@RunWith(RobolectricTestRunner.class)
public class DressUpJobTest {

    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        // Deleted before launch, so a later exists() check can only pass if this run downloaded
        // the file.
        new File(AppConfig.decorationDir, "311.bg").delete();
        new File(AppConfig.decorationDir, "301.bg").delete();
        new File(AppConfig.plugInDir, "1001.ttf").delete();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
        host.tap("福利");
        // Waits up to 1800 for the benefit tab's reading line before scrolling to the card.
        assertNotNull(host.waitFor("本周阅读0分钟", 1800));
        host.scroll("专属阅读背景");
        View title = host.find("专属阅读背景");
        // Climbs from the card's title text to its UnifyCardTitle, whose ll_more opens the picker.
        while (!(title instanceof UnifyCardTitle)) {
            title = (View) title.getParent();
        }
        title.findViewById(R.id.ll_more).performClick();
        host.settle();
        assertTrue(host.current() instanceof NativeRankDecoActivity);
    }

    /** the row of the grid that shows the text */
    private View row(String text) throws Exception {
        View view = host.waitFor(text, 400);
        assertNotNull(view);
        ViewParent parent = view.getParent();
        // Climbs until an ancestor contains tv_confirm or layout_button; findViewById also matches
        // the view itself, so the first ancestor holding either button is the row.
        while (((View) parent).findViewById(R.id.tv_confirm) == null && ((View) parent).findViewById(R.id.layout_button) == null) {
            parent = parent.getParent();
        }
        return (View) parent;
    }

    @Test
    public void aFreeBackgroundIsPutOnAndAVipOneAsksToOpenVip() throws Exception {
        TextView confirm = (TextView) row("清风").findViewById(R.id.tv_confirm);
        assertEquals("立即使用", confirm.getText().toString());
        assertEquals("会员专享", ((TextView) row("背景1").findViewById(R.id.tv_confirm)).getText().toString());

        confirm.performClick();
        // Polls up to 1800 rounds of 50 ms until the button reads in use, while the background is
        // fetched.
        for (int i = 0; i < 1800 && !"使用中".equals(confirm.getText().toString()); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals("使用中", confirm.getText().toString());
        assertTrue(new File(AppConfig.decorationDir, "311.bg").exists());
        // The saved read background mode must equal 8 once the free background is on.
        assertEquals(8, ReadConfig.getReadBgMode(ReaderApplication.getApplicationImp()));

        // Keeps the picker, so the check after back can show the same instance is shown again.
        Activity picker = host.current();
        row("背景1").findViewById(R.id.tv_confirm).performClick();
        host.settle();
        assertTrue(host.current() instanceof NativeBookStoreMonthlyChargeAcitivty);
        // The VIP background is not fetched for a reader without VIP.
        assertFalse(new File(AppConfig.decorationDir, "301.bg").exists());
        // back from the offer goes back to the picker, under it in the task
        host.back();
        assertSame(picker, host.current());
    }

    @Test
    public void theFontsTabFetchesAFontAndPutsItOn() throws Exception {
        host.tap("字体");
        View button = row("方正楷体").findViewById(R.id.layout_button);
        button.performClick();
        File file = new File(AppConfig.plugInDir, "1001.ttf");
        for (int i = 0; i < 1800 && !file.exists(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(file.exists());
        host.settle();
        row("方正楷体").findViewById(R.id.layout_button).performClick();
        host.settle();
        assertEquals("1001", ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp()));
        assertNotNull(host.find("使用中"));
    }

    @Test
    public void aMonthVipReaderPutsOnAMonthBackgroundButAYearOneStillAsksForVip() throws Exception {
        reader.vipType = 1;
        try {
            // Back, then the card again, so the picker reloads and reads the new VIP type.
            host.back();
            host.scroll("专属阅读背景");
            View title = host.find("专属阅读背景");
            while (!(title instanceof UnifyCardTitle)) {
                title = (View) title.getParent();
            }
            title.findViewById(R.id.ll_more).performClick();
            host.settle();
            TextView yearOnly = (TextView) row("背景2").findViewById(R.id.tv_confirm);
            assertEquals("年费专享", yearOnly.getText().toString());
            TextView confirm = (TextView) row("背景1").findViewById(R.id.tv_confirm);
            assertEquals("立即使用", confirm.getText().toString());
            confirm.performClick();
            for (int i = 0; i < 1800 && !"使用中".equals(confirm.getText().toString()); i++) {
                host.settle();
                Thread.sleep(50);
            }
            assertEquals("使用中", confirm.getText().toString());
            assertTrue(new File(AppConfig.decorationDir, "301.bg").exists());
        } finally {
            reader.vipType = 0;
        }
    }
}
