package com.qq.reader.module.kapai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collectible card jobs, from the program's start: the card overview opened by its page name
 * shows the series, its draw button opens the draw screen, and a draw there (the day's free one)
 * deals the user a card and leaves the next draw to a ticket, and the overview opened again counts the
 * card; a card of the overview opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class KapaiJobTest {

    private static final String EXTRACT = "com.qq.reader.module.kapai.act.NativeBookStoreKapaiExtractActivity";
    private static final String SERIES = "com.qq.reader.module.kapai.act.NativeBookStoreKapaiSeriesActivity";
    private static final String DETAIL = "com.qq.reader.module.kapai.act.NativeBookStoreKapaiDetailActivity";
    private static final String ALL_OBTAINED = "com.qq.reader.module.kapai.act.NativeBookStoreAllObtainKapaiActivity";
    private static final String OVERVIEW = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";

    private StandInServer server;
    private ProgramHost host;

    private Store.User reader;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        reader = server.getStore().user(Long.parseLong(ProgramHost.loginByPhone()));
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    @Test
    public void overviewShowsTheSeriesAndAFreeDrawGivesACard() throws Exception {
        Activity overview = host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=kapaimain&kapai_interviewee_id=" + reader.uid);
        assertNotNull(waitFor("Harbour crew"));
        assertNotNull(host.find("尚未获得卡牌"));
        // the overview's own title bar stands alone: the screen's is hidden
        assertNull(host.find("profile_header_left_back#2"));
        host.find("ll_extract_kapai_layout").performClick();
        Intent opened = shadowOf(overview).getNextStartedActivity();
        assertEquals(EXTRACT, opened.getComponent().getClassName());

        host.openActivity(EXTRACT, "");
        View draw = waitFor("免费抽一次");
        int asked = server.getStore().requestCount("/kapai/draw?count=1");
        draw.performClick();
        for (int i = 0; i < 600 && server.getStore().requestCount("/kapai/draw?count=1") == asked; i++) {
            host.settle();
            Thread.sleep(50);
        }
        assertEquals(asked + 1, server.getStore().requestCount("/kapai/draw?count=1"));

        // the drawn card is dealt out; closed, the day's free draw is spent: the next one takes a ticket
        assertNotNull(waitFor("Captain Lin"));
        waitFor("iv_kapai_extract_list_bottom_close").performClick();
        assertNotNull(waitFor("抽一次"));

        // the overview opened again counts the card
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=kapaimain&kapai_interviewee_id=" + reader.uid);
        assertNotNull(waitFor("1/4"));
        assertNotNull(host.find("累计获得卡牌"));
    }

    @Test
    public void aSeriesRowOpensTheSeriesWithItsBookAndCards() throws Exception {
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=kapaimain&kapai_interviewee_id=" + reader.uid);
        assertNotNull(waitFor("Harbour crew"));
        host.find("kapai_title_container").performClick();
        assertNotNull(waitFor("The Lighthouse Keeper"));
        assertEquals(SERIES, host.current().getClass().getName());
        host.scroll("Old navigator");
    }

    @Test
    public void aCardOfTheOverviewOpensItsDetail() throws Exception {
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=kapaimain&kapai_interviewee_id=" + reader.uid);
        assertNotNull(waitFor("Harbour crew"));
        host.tap("Captain Lin");
        // the detail's back face reads the card's intro from the detail answer
        assertNotNull(waitFor("Captain Lin of the Harbour crew"));
        assertEquals(DETAIL, host.current().getClass().getName());
        // the upgrade button reads the detail answer's word
        assertEquals("升星", ((android.widget.TextView) host.current().findViewById(R.id.kapai_detail_upgrade_button)).getText().toString());
        // the card's star row draws its stars
        assertNotNull(((android.widget.ImageView) host.current().findViewById(R.id.kapai_star_0)).getDrawable());
        // a second card of the same overview, whose answer the page loader has kept, opens too
        host.back();
        host.tap("The cook");
        assertNotNull(waitFor("The cook of the Harbour crew"));
    }

    /**
     * This book's cards open by their page name with the book's id: the book's name in the page's one
     * title bar over its series' cards; a book with no cards says so.
     */
    @Test
    public void thisBooksCardsShowTheBookAndItsSeriesCards() throws Exception {
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=thisbookkapai&bookrealid=1001");
        assertNotNull(waitFor("The Lighthouse Keeper"));
        assertNotNull(waitFor("Captain Lin"));
        assertNotNull(host.find("Old navigator"));
        assertNull(host.find("profile_header_left_back#2"));
        host.openActivity(OVERVIEW, "KEY_JUMP_PAGENAME=thisbookkapai&bookrealid=1002");
        assertNotNull(waitFor("这本书还没有卡牌"));
    }

    /**
     * With ten tickets the draw screen offers ten draws: the cards dealt out wear their corner
     * badges (upgraded, new), a card's share button shows its share image, and "check all" opens
     * them on the all-obtained screen.
     */
    @Test
    public void aTenDrawShowsAllItsCardsOnTheAllObtainedScreen() throws Exception {
        reader.cardTickets = 10;
        // Captain Lin owned once: the draw raises its star level
        reader.cards.put(101, 1);
        host.openActivity(EXTRACT, "");
        waitFor("抽十次").performClick();
        View checkAll = waitFor("tv_kapai_extract_list_bottom_check_all");
        assertNotNull(checkAll);
        // the corner badges of the cards dealt out: the one raised shows "upgrade", one first owned "new"
        android.view.ViewGroup dealt = (android.view.ViewGroup) host.current().findViewById(R.id.rv_kapai_extract_list);
        assertEquals("Captain Lin", ((android.widget.TextView) dealt.getChildAt(0).findViewById(R.id.kapai_detail_rolename)).getText().toString());
        assertEquals(R.drawable.kapai_tag_upgrade, shadowOf(((android.widget.ImageView) dealt.getChildAt(0).findViewById(R.id.kapai_tag)).getDrawable()).getCreatedFromResId());
        // a card 208dp wide, two on the screen: the fourth is scrolled to
        ((android.support.v7.widget.RecyclerView) dealt).scrollToPosition(3);
        host.settle();
        View fourth = ((android.support.v7.widget.RecyclerView) dealt).findViewHolderForAdapterPosition(3).itemView;
        assertEquals("The cook", ((android.widget.TextView) fourth.findViewById(R.id.kapai_detail_rolename)).getText().toString());
        assertEquals(R.drawable.kapai_tag_new, shadowOf(((android.widget.ImageView) fourth.findViewById(R.id.kapai_tag)).getDrawable()).getCreatedFromResId());
        assertEquals(0, reader.cardTickets);
        // a card's share button shows the share image: the card's picture with its name, under the share sheet
        fourth.findViewById(R.id.rl_kapai_share).performClick();
        host.settle();
        android.app.Dialog preview = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.kapai_share_top) != null) {
                preview = d;
            }
        }
        assertNotNull(preview);
        assertEquals("The cook", ((android.widget.TextView) preview.findViewById(R.id.kapai_detail_cardname)).getText().toString());
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) preview
                .findViewById(R.id.kapai_detail_front_left_img)).getDrawable()).getBitmap());
        preview.dismiss();
        checkAll.performClick();
        host.settle();
        assertEquals(ALL_OBTAINED, host.current().getClass().getName());
        assertNotNull(waitFor("恭喜获得以下卡牌"));
        assertNotNull(host.find("Captain Lin"));
        assertNotNull(host.find("Old navigator"));
    }
}
