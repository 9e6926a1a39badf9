package com.qq.reader.module.benefit;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.module.bookstore.charge.NativeBookStoreMonthlyChargeAcitivty;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.module.benefit.fragment.NativeBenefitTabFragment;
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
import static org.junit.Assert.assertTrue;

/**
 * The benefit tab, from the program's start: it shows the reader's week of reading (the time on the
 * reading screen, which the read time tracker reports) with its gifts and the fonts from the
 * stand-in; a tap on a ready gift exchanges it, a font is fetched and then put on, and a VIP font
 * sends a reader without VIP to open it.
 */
@RunWith(RobolectricTestRunner.class)
public class BenefitTabJobTest {

    private ProgramHost host;
    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        reader = StandInServer.shared().getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        reader.weekReadMinutes = 75;
        new File(AppConfig.plugInDir, "1001.ttf").delete();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void theTabShowsTheWeeksGiftsAndATapExchangesAReadyOne() throws Exception {
        // 74 minutes 59 seconds read so far; a second more on the reading screen makes 75
        reader.weekReadMinutes = 74;
        reader.weekReadSeconds = 59;
        host.jump("openBookWithSource", "1001");
        Thread.sleep(1100);
        host.back();
        host.tap("福利");
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("benefit_tab") instanceof NativeBenefitTabFragment);
        assertNotNull(waitFor("本周阅读75分钟"));
        assertNotNull(waitFor("你有2个礼物待兑换"));

        host.tap("兑换");
        // every ready gift is exchanged: the card shows the next one's minutes
        assertNotNull(waitFor("再读45分钟，即可兑换礼物"));
        assertTrue(reader.giftsExchanged.contains(30) && reader.giftsExchanged.contains(60));
        assertEquals(3, countShown("已兑换") + countShown("读满120分钟"));
    }

    @Test
    public void aFontOfTheFontCardIsFetchedAndPutOn() throws Exception {
        host.tap("福利");
        assertNotNull(waitFor("本周阅读75分钟"));
        ListView list = (ListView) host.find("list_layout");
        list.setSelection(list.getAdapter().getCount() - 1);
        assertNotNull(waitFor("方正楷体"));
        View font = host.find("benefit_readfont_0");
        font.findViewById(R.id.layout_button).performClick();
        File file = new File(AppConfig.plugInDir, "1001.ttf");
        for (int i = 0; i < 200 && !file.exists(); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(file.exists());
        host.settle();
        TextView button = (TextView) font.findViewById(R.id.install_button);
        assertEquals("立即使用", button.getText().toString());

        font.findViewById(R.id.layout_button).performClick();
        host.settle();
        assertEquals("1001", ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp()));
        assertEquals("使用中", button.getText().toString());
    }

    @Test
    public void aVipFontAsksAReaderWithoutVipToOpenIt() throws Exception {
        host.tap("福利");
        assertNotNull(waitFor("本周阅读75分钟"));
        ListView list = (ListView) host.find("list_layout");
        list.setSelection(list.getAdapter().getCount() - 1);
        assertNotNull(waitFor("汉仪旗黑"));
        host.find("benefit_readfont_1").findViewById(R.id.layout_button).performClick();
        for (int i = 0; i < 200 && !(host.current() instanceof NativeBookStoreMonthlyChargeAcitivty); i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertTrue(host.current() instanceof NativeBookStoreMonthlyChargeAcitivty);
        assertFalse(new File(AppConfig.plugInDir, "1002.ttf").exists());
    }

    @Test
    public void thePlayCardsMoreListsEveryPlayByName() throws Exception {
        host.tap("福利");
        assertNotNull(waitFor("本周阅读75分钟"));
        host.scroll("benefit_royalplay_0");
        View card = (View) host.find("benefit_royalplay_0").getParent().getParent();
        assertEquals("更多", ((TextView) card.findViewById(R.id.tv_right_txt)).getText().toString());
        card.findViewById(R.id.ll_more).performClick();
        // the card shows two; its "more" lists all three of the stand-in's
        assertNotNull(waitFor("畅玩3"));
        assertNotNull(host.find("畅玩1"));
    }

    private int countShown(String text) {
        int n = 0;
        for (String line : host.describe().split("\n")) {
            if (line.endsWith("] " + text)) {
                n++;
            }
        }
        return n;
    }
}
