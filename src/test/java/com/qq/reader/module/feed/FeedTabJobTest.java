package com.qq.reader.module.feed;

import android.view.View;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.feed.activity.FeedTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabContainerFragment;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.subtab.recommend.fragment.FeedRecommendFragment;
import com.qq.reader.start.ProgramHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed tab, from the program's start: chosen on the home screen, it shows the channels that
 * the stand-in's feed/tabs sends, and its first channel the recommend stream of the store's books.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabJobTest {

    private ProgramHost host;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        host = new ProgramHost(new File("target/screens"));
        host.launch();
    }

    private View waitFor(String idOrText) throws Exception {
        return host.waitFor(idOrText, 200);
    }

    @Test
    public void theFeedTabShowsTheChannelsOfTheServer() throws Exception {
        host.tap("精选");
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("feed_tab") instanceof FeedTabContainerFragment);
        assertNotNull(waitFor("男生"));
        assertNotNull(host.find("出版"));
        // the recommend channel (chosen first on a first start; a channel not yet shown may be
        // chosen instead once the tabs were loaded before) shows the stream of the store's books
        host.tap("精选");
        assertNotNull(waitFor("The Lighthouse Keeper"));
    }

    /**
     * Red dots: a channel with content newer than the reader last saw gets a dot from feed/tabs,
     * which the feed tab loads again when it comes back three minutes on; its auto check (ten
     * minutes on, when the tab comes back) draws the dot on the tab strip, and choosing that
     * channel takes it away till the channel gets newer content again.
     */
    @Test
    public void aChannelWithNewContentShowsItsRedDotTillItIsChosen() throws Exception {
        host.tap("精选");
        assertNotNull(waitFor("女生"));
        Store store = StandInServer.shared().getStore();
        synchronized (store) {
            // 女生 gets content newer than the month area pages that the channels have loaded
            store.feedChannelNews.put("100003", System.currentTimeMillis());
        }
        FeedTabContainerFragment feed = (FeedTabContainerFragment) ((MainActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("feed_tab");
        field(FeedTabContainerFragment.class, "lastFeedTime").setLong(feed, 0);
        host.tap("福利");
        host.tap("精选");
        int index = -1;
        List<?> tabs = (List<?>) field(AbsTabContainerFragment.class, "mTabInfos").get(feed);
        for (int i = 0; i < tabs.size(); i++) {
            if ("100003".equals(((FeedTabInfo) tabs.get(i)).getId())) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        Set<?> dots = (Set<?>) field(PagerSlidingTabStrip.class, "redDots").get(host.find("tabStrip"));
        assertTrue(dots.isEmpty());
        everyChannelShownOnce(feed);
        field(FeedTabContainerFragment.class, "lastAutoCheck").setLong(feed, 0);
        host.tap("福利");
        host.tap("精选");
        // the check runs a second after the tab shows, and draws the dots at once
        host.pass(Duration.ofSeconds(1));
        assertEquals(Collections.singleton(index), dots);
        host.tap("女生");
        assertTrue(dots.isEmpty());

        // a second on, 女生 gets newer content again: its new dot shows though the first was seen
        host.tap("男生");
        Thread.sleep(1000);
        synchronized (store) {
            store.feedChannelNews.put("100003", System.currentTimeMillis());
        }
        field(FeedTabContainerFragment.class, "lastFeedTime").setLong(feed, 0);
        host.tap("福利");
        host.tap("精选");
        everyChannelShownOnce(feed);
        field(FeedTabContainerFragment.class, "lastAutoCheck").setLong(feed, 0);
        host.tap("福利");
        host.tap("精选");
        host.pass(Duration.ofSeconds(1));
        assertEquals(Collections.singleton(index), dots);
    }

    /**
     * The auto check first moves the pager to a channel that the reader was never shown (each once),
     * and a channel shown loses its dot; here the reader has been shown each, so the check only
     * draws the dots.
     */
    private static void everyChannelShownOnce(FeedTabContainerFragment feed) throws Exception {
        for (Object tab : (List<?>) field(AbsTabContainerFragment.class, "mTabInfos").get(feed)) {
            ((FeedTabInfo) tab).setAutoSelected(true);
            AppConfig.FeedTabConfig.setAutoSelected(((FeedTabInfo) tab).getId(), true);
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The recommend stream: each pull to refresh puts the stand-in's next page above the cards
     * seen before; a new start shows the newest ten cards of the cache and load more the older
     * ones; "不感兴趣" on a guess-you-like card drops it and tells the stand-in.
     */
    @Test
    public void theRecommendStreamRefreshesLoadsMoreAndDropsADislikedCard() throws Exception {
        Store store = StandInServer.shared().getStore();
        int before = store.feedPages;
        host.tap("精选");
        for (int i = 0; i < 200 && store.feedPages == before; i++) {
            host.settle();
            Thread.sleep(50);
        }
        int page = store.feedPages;
        assertTrue(waitForCard("single_1001_" + page));
        pullDown();
        assertTrue(waitForCard("single_1001_" + (page + 1)));
        assertTrue(cardIds().contains("single_1001_" + page));
        pullDown();
        assertTrue(waitForCard("single_1001_" + (page + 2)));

        host.launch();
        host.tap("精选");
        // a new start may show a channel that the reader was not shown yet (each is chosen once
        // for the reader): the stream's channel is chosen again
        stream = null;
        assertTrue(waitForCard("single_1001_" + (page + 2)));
        assertFalse(cardIds().contains("single_1004_" + page));
        ListView list = (ListView) stream.findViewById(R.id.list_layout);
        list.setSelection(list.getCount() - 1);
        assertTrue(waitForCard("single_1004_" + page));

        try {
            String guess = "guess_1001_" + page;
            list.setSelection(list.getHeaderViewsCount() + cardIds().indexOf(guess));
            host.settle();
            View row = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) instanceof BaseCard
                        && guess.equals(((BaseCard) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getCardId())) {
                    row = list.getChildAt(i);
                }
            }
            row.findViewById(R.id.ll_more).performClick();
            // the pop-up draws the book's reasons where a finger reaches them
            assertNotNull(waitFor("作者:Ada Moor"));
            shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_not_like).performClick();
            host.settle();
            assertFalse(cardIds().contains(guess));
            for (int i = 0; i < 200 && store.feedDislikes.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("1001", store.feedDislikes.get(0)[0]);
        } finally {
            synchronized (store) {
                store.feedDislikes.clear();
            }
        }
    }

    /** a listen card whose data holds no audiobook is left out: the stream shows its other cards */
    @Test
    public void theStreamLeavesOutAListenCardWithoutAudiobooks() throws Exception {
        Store store = StandInServer.shared().getStore();
        synchronized (store) {
            store.feedListenBooks = new ArrayList<Long>();
        }
        try {
            host.tap("精选");
            // the stream's channel is chosen and pulled, so its page comes with the listen card
            cardIds();
            pullDown();
            int page = store.feedPages;
            assertTrue(waitForCard("single_1001_" + page));
            assertFalse(cardIds().contains("listen_" + page));
        } finally {
            synchronized (store) {
                store.feedListenBooks = null;
            }
        }
    }

    /** the recommend stream's view: other channels' pages beside it in the pager have lists too */
    private View stream;

    private FeedTabContainerFragment feed() {
        return (FeedTabContainerFragment) ((MainActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("feed_tab");
    }

    /** the ids of the cards that the stream's list shows, once its channel 精选 is chosen */
    private List<String> cardIds() {
        if (stream == null) {
            View channel = textIn(host.find("tabStrip"), "精选");
            while (!channel.isClickable()) {
                channel = (View) channel.getParent();
            }
            channel.performClick();
            host.settle();
            assertEquals(FeedRecommendFragment.class, feed().getCurrentFragment().getClass());
            stream = feed().getCurrentFragment().getView();
        }
        List<String> ids = new ArrayList<String>();
        ListView list = (ListView) stream.findViewById(R.id.list_layout);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BaseCard) {
                ids.add(((BaseCard) list.getAdapter().getItem(i)).getCardId());
            }
        }
        return ids;
    }

    private static View textIn(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = textIn(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean waitForCard(String id) throws Exception {
        for (int i = 0; i < 200 && !cardIds().contains(id); i++) {
            host.settle();
            Thread.sleep(50);
        }
        return cardIds().contains(id);
    }

    /**
     * A pull down to refresh: Robolectric draws no frames, so the spinner's animation that ends a
     * drag never ends; its listener, which it would call, is called here.
     */
    private void pullDown() throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(stream.findViewById(R.id.pull_down_list))).onRefresh();
        host.settle();
    }
}
