package com.qq.reader.module.feed;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageAutoSaveStateFragment;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import server.NativePageFamily;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A month-area channel of the feed tab, from the program's start: the boy channel (100002, MonthPage
 * in MonthItemFragment) loads nativepage/montharea?prefer=1 and shows the stand-in's column of the
 * store's books (three of them, as the column shows three).
 */
@RunWith(RobolectricTestRunner.class)
public class MonthAreaTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 600);
    }

    @Test
    public void theBoyChannelShowsTheMonthAreaColumn() throws Exception {
        host.tap("精选");
        assertNotNull(waitFor("男生"));
        host.tap("男生");
        // the pager settles on the channel (and the channel starts loading) as it is drawn
        host.snapshot("month-area-scrolled");
        host.snapshot("month-area-settled");
        View title = waitFor("包月精选");
        assertNotNull(title);
        // the column under the title holds three of the store's books
        View list = title;
        while (!(list instanceof AbsListView)) {
            list = (View) list.getParent();
        }
        String shown = ProgramHost.texts(list);
        int books = 0;
        for (String book : new String[]{"The Lighthouse Keeper", "Numbers in the Garden", "River Town", "Salt Roads"}) {
            books += shown.contains("|" + book + "|") ? 1 : 0;
        }
        assertEquals(3, books);
        // the boys' books: a girls' book is not among them
        assertFalse(shown.contains("|The Lighthouse Keeper|"));
        // each row shows its category once and its author plain, not struck through as a price
        assertEquals(2, shown.split("\\|novel(?=\\|)", -1).length);
        host.scroll("Dana Reyes");
        assertEquals(0, ((TextView) host.find("Dana Reyes")).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // each row's cover is the stand-in's picture of the book, not the loading placeholder
        host.settle();
        Drawable cover = ((ImageView) host.find("iv_book_cover")).getDrawable();
        assertNotNull(cover);
        assertFalse(cover instanceof ColorDrawable);
    }

    /**
     * The month area's VIP zone (templateType 5) with the one tab the server sent, a book tab (subType 2):
     * a guest sees the tab and, under its books, the tab's own bottom text.
     */
    @Test
    public void aGuestSeesTheVipZonesOnlyTabWithItsBottomText() throws Exception {
        NativePageFamily.vipZoneTabs.add(new String[]{"2", "包月书库", "开通包月，书库任意读"});
        try {
            host.tap("精选");
            assertNotNull(waitFor("男生"));
            host.tap("男生");
            assertNotNull(waitFor("包月精选"));
            // the zone shows its one tab and, under its books, that tab's own bottom text
            host.scroll("包月书库");
            host.scroll("开通包月，书库任意读 >");
            assertNotNull(host.find("开通包月，书库任意读 >"));
        } finally {
            NativePageFamily.vipZoneTabs.clear();
        }
    }

    /**
     * A pull on the channel (the refresh its SwipeRefreshLayout hands on at the end of a pull) asks
     * MonthPage again and has it re-read the month area's config (9), with the channel's own tab
     * selected; the first load does not read it.
     */
    @Test
    public void aPullReReadsTheMonthAreaConfig() throws Exception {
        // the config as the server left it, where the app's config store keeps it
        Field store = AppConfigStore.class.getDeclaredField("prefs");
        store.setAccessible(true);
        SharedPreferences configs = (SharedPreferences) store.get(AppConfigStore.getInstance());
        configs.edit().putString("9", "{\"items\":["
                + "{\"title\":\"男生\",\"actionTag\":\"homepage_boy\"},{\"title\":\"女生\",\"actionTag\":\"homepage_girl\"}]}").commit();
        try {
            pullTheBoyChannel();
        } finally {
            configs.edit().remove("9").commit();
        }
    }

    private void pullTheBoyChannel() throws Exception {
        host.tap("精选");
        assertNotNull(waitFor("男生"));
        host.tap("男生");
        View title = waitFor("包月精选");
        assertNotNull(title);
        View pull = title;
        while (!(pull instanceof SwipeRefreshLayout)) {
            pull = (View) pull.getParent();
        }
        NativePageAutoSaveStateFragment channel = holderOf(((FragmentActivity) host.current()).getSupportFragmentManager().getFragments(), pull);
        assertNull(channel.mHoldPage.getPageData());

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertNotNull(waitFor("包月精选"));

        // the pager keeps the next channel drawn too: the pulled one is that of the view found
        List<NativePageConfig.NativePageConfigItem> tabs = channel.mHoldPage.getPageData().getItems();
        String own = channel.mHoldPage.getArguments().getString("KEY_ACTIONTAG");
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).selected ^ tabs.get(1).selected);
        assertEquals(own, tabs.get(0).selected ? tabs.get(0).actionTag : tabs.get(1).actionTag);
    }

    /** The shown fragment whose view holds the view. */
    private static NativePageAutoSaveStateFragment holderOf(List<Fragment> fragments, View view) {
        for (Fragment f : fragments) {
            NativePageAutoSaveStateFragment inner = f.isAdded() ? holderOf(f.getChildFragmentManager().getFragments(), view) : null;
            if (inner != null) {
                return inner;
            }
            if (f instanceof NativePageAutoSaveStateFragment && f.getView() != null
                    && f.getView().findViewById(view.getId()) == view) {
                return (NativePageAutoSaveStateFragment) f;
            }
        }
        return null;
    }
}
