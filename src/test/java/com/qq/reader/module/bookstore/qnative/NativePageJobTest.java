/*
 * Exercises native pages hosted by NativeBookStoreTwoLevelActivity and
 * NativeNewTabTwoLevelActivity against the shared StandInServer, whose Store holds the book lists,
 * reward records and request counts the assertions read. Each test launches a fresh ProgramHost,
 * opens a page by its KEY_JUMP_PAGENAME extra, then waits on text or view ids through the waitFor
 * helper. Tests that rename a list or stop the server put it back before returning, so later tests
 * see the same data. The reward record tests first seed config 34 so the paging and tabbed pages
 * get their tabs.
 */
package com.qq.reader.module.bookstore.qnative;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.common.utils.AppConfigStore;
import com.qq.reader.start.ProgramHost;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native page jobs, from the program's start: a page opened by its name loads its cards from
 * the stand-in, reloads on a pull, shows its failed state and loads again when asked, and a card's
 * tap opens the screen it links to, and scrolling a paging page to its end loads its next page.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePageJobTest {

    /**
     * Most tests open this page; LOCAL_STORE_IN_TITLE passes Topics as the title the first test
     * finds in its bar.
     */
    private static final String TOPICS = "com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity";
    private static final String TOPICS_EXTRAS = "KEY_JUMP_PAGENAME=page_name_month_area_second_topic&LOCAL_STORE_IN_TITLE=Topics";

    private StandInServer server;
    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    /** Lets the page's request come back, then returns the view shown with that text or id. */
    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 100);
    }

    /** The reward records' tabs (config 34), which the server hands the app with its configs. */
    private void tabsOfRewardRecords() {
        // Clearing the AppConfigStore singleton makes the next access read preferences again and
        // see the config 34 written below; otherwise an instance loaded earlier would keep its old
        // items.
        ReflectionHelpers.setStaticField(AppConfigStore.class, "instance", null);
        // commit writes synchronously, so both items, Rewards and Drawn, are stored before the
        // page is opened.
        host.app().getSharedPreferences("app_config_store", 0).edit().putString("34", "{\"items\":["
                + "{\"title\":\"Rewards\",\"key\":\"rewardRecord\",\"actionTag\":\"rewardRecord\"},"
                + "{\"title\":\"Drawn\",\"key\":\"extractRecord\",\"actionTag\":\"extractRecord\"}]}").commit();
    }

    private String topic(long bsid) {
        // Names come from the store, so assertions follow its data; a bsid missing from bookLists
        // makes get return null and this lookup throw a NullPointerException.
        return server.getStore().bookLists.get(bsid).name;
    }

    @Test
    public void pageOpenedByNameShowsTheStoresTopics() throws Exception {
        host.openActivity(TOPICS, TOPICS_EXTRAS);
        // Both lists 2001 and 2002 must show, plus 2002's intro and the title passed in the
        // extras.
        assertNotNull(waitFor(topic(2001)));
        assertNotNull(host.find(topic(2002)));
        assertNotNull(host.find(server.getStore().bookLists.get(2002L).intro));
        assertNotNull(host.find("Topics"));
    }

    @Test
    public void pullToRefreshReloadsFromTheServer() throws Exception {
        host.openActivity(TOPICS, TOPICS_EXTRAS);
        assertNotNull(waitFor(topic(2001)));
        String before = topic(2001);
        // The list is renamed on the server only, so the new name can appear only after a fresh
        // request; the last line puts the old name back.
        server.getStore().bookLists.get(2001L).name = before + ", renamed";
        SwipeRefreshLayout pull = (SwipeRefreshLayout) host.current().findViewById(R.id.pull_down_list);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, which runs the page's reload as a pull gesture would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(pull, "mListener");
        listener.onRefresh();
        assertNotNull(waitFor(before + ", renamed"));
        server.getStore().bookLists.get(2001L).name = before;
    }

    @Test
    public void failedLoadShowsFailedStateAndLoadsAgainWhenAsked() throws Exception {
        int port = server.getPort();
        // The port is kept, so the finally block restarts the server on the same address even when
        // an assertion fails.
        server.stop();
        try {
            host.openActivity(TOPICS, TOPICS_EXTRAS);
            View failed = waitFor("loading_failed_layout");
            assertNotNull(failed);
            assertNull(host.find(topic(2001)));
        } finally {
            server.start(port);
        }
        // With the server back, tapping the failed layout asks again; the topic then shows and the
        // failed layout is gone.
        host.tap("loading_failed_layout");
        assertNotNull(waitFor(topic(2001)));
        assertNull(host.find("loading_failed_layout"));
    }

    @Test
    public void tapOnATopicOpensTheWebPageItLinksTo() throws Exception {
        Activity page = host.openActivity(TOPICS, TOPICS_EXTRAS);
        View title = waitFor(topic(2002));
        View row = title;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("com.qq.reader.activity.WebBrowserForContents", opened.getComponent().getClassName());
        String url = opened.getStringExtra("com.qq.reader.WebContent");
        assertTrue(url, url.endsWith("/h5/topic?tid=2002"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        tabsOfRewardRecords();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        String page2 = "/awardlog?actionTag=rewardRecord&pagestamp=2";
        // Requests for page 2 are counted before opening, so the checks measure only this test's
        // requests. For example, with asked at 0 the count stays 0 after Friend 1 shows and
        // becomes 1 once Friend 21 shows: opening must not ask for page 2, and reaching the end
        // asks exactly once.
        int asked = server.getStore().requestCount(page2);
        host.openActivity(TOPICS, "KEY_JUMP_PAGENAME=rewardRecord&KEY_ACTIONTAG=rewardRecord");
        assertNotNull(waitFor("Friend 1 joined"));
        assertEquals(asked, server.getStore().requestCount(page2));
        ListView list = (ListView) host.current().findViewById(R.id.list_layout);
        // Selecting the last position moves the list to its end, as a scroll there would, which
        // makes the page ask for its next page.
        list.setSelection(list.getCount() - 1);
        assertNotNull(waitFor("Friend 21 joined"));
        assertEquals(asked + 1, server.getStore().requestCount(page2));
    }

    @Test
    public void tabbedPageShowsATabPerConfigItemAndEachTabItsPage() throws Exception {
        tabsOfRewardRecords();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The tabbed host builds one tab per item of config 34: Rewards loads first with its
        // records, and tapping Drawn loads the extractRecord page.
        host.openActivity("com.qq.reader.module.bookstore.qnative.activity.NativeNewTabTwoLevelActivity",
                "KEY_JUMP_PAGENAME=rewardRecord&KEY_ACTIONTAG=rewardRecord");
        assertNotNull(waitFor("Friend 1 joined"));
        assertNotNull(host.find("Drawn"));
        host.tap("Drawn");
        assertNotNull(waitFor("-100：Drawn to balance"));
    }
}
