package com.qq.reader.module.feed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.activity.FeedTabContainerFragment;
import com.qq.reader.module.feed.subtab.dynamic.FeedDynamicRecommendFragment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed tab's channels that the tab config adds, from the program's start: the dynamic tab
 * (pageType 7: DynamicFeedTab in NativeFragmentOfFeedDynamic) shows the column that its pageUrl
 * gives, the H5 tab (pageType 3: FeedH5Fragment) loads its page, and the stream tab shows its stream.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDynamicTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    @Test
    public void theDynamicTabShowsItsColumnAndTheH5TabItsPage() throws Exception {
        host.tap("精选");
        assertNotNull(host.waitFor("新书", 600));
        host.tap("新书");
        View title = host.waitFor("新书速递", 600);
        assertNotNull(title);
        View list = title;
        while (!(list instanceof AbsListView)) {
            list = (View) list.getParent();
        }
        String shown = ProgramHost.texts(list);
        int books = 0;
        for (String book : new String[]{"Numbers in the Garden", "River Town", "Salt Roads"}) {
            books += shown.contains("|" + book + "|") ? 1 : 0;
        }
        assertEquals(3, books);

        host.tap("活动");
        String url = StandInServer.shared().baseUrl() + "feed/h5?tabId=100006";
        WebView page = null;
        for (int i = 0; i < 600 && page == null; i++) {
            host.settle();
            page = loaded(host.current().getWindow().getDecorView(), url);
        }
        assertNotNull(page);
    }

    /**
     * the stream tab (pageType 7, tabType 2: FeedDynamicRecommendFragment) shows the cards of select/hot;
     * on a narrow screen its tab lies past the strip's edge, and scrolling the strip brings it
     */
    @Test
    @Config(qualifiers = "w160dp")
    public void theStreamTabShowsItsStream() throws Exception {
        host.tap("精选");
        assertNotNull(host.waitFor("新书", 600));
        host.scroll("热门");
        host.tap("热门");
        FeedTabContainerFragment feed = (FeedTabContainerFragment) ((MainActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("feed_tab");
        assertEquals(FeedDynamicRecommendFragment.class, feed.getCurrentFragment().getClass());
        ListView list = (ListView) feed.getCurrentFragment().getView().findViewById(R.id.list_layout);
        Set<String> expected = new HashSet<String>();
        Store store = StandInServer.shared().getStore();
        synchronized (store) {
            for (Long bid : store.books.keySet()) {
                expected.add("single_" + bid);
            }
        }
        Set<String> shown = new HashSet<String>();
        for (int tries = 0; tries < 600 && !shown.containsAll(expected); tries++) {
            host.settle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // the banner card above the stream has no id
                if (list.getAdapter().getItem(i) instanceof BaseCard
                        && ((BaseCard) list.getAdapter().getItem(i)).getCardId() != null) {
                    shown.add(((BaseCard) list.getAdapter().getItem(i)).getCardId());
                }
            }
        }
        assertEquals(expected, shown);
    }

    /** the web view under view that loaded url */
    private static WebView loaded(View view, String url) {
        if (view instanceof WebView) {
            return url.equals(shadowOf((WebView) view).getLastLoadedUrl()) ? (WebView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = loaded(((ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
