/*
 * Builds find page answers as JSON in memory and feeds them to FindPageNativePage, so card order
 * and the stream database are checked without the server. page() makes one entrance card, then a
 * style 4 comment card for each id. shown() names each card by comment id or class name, and the
 * tests compare these lists after insertCards, and after saving, loading and trimming through
 * FindPageStreamDao.
 */
package com.qq.reader.module.findpage;

import android.app.Activity;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.feed.card.FeedRecommendRefreshCard;
import com.qq.reader.module.findpage.card.FindPageBookCommentCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.findpage.model.FindPageCardItem;
import com.qq.reader.module.findpage.page.FindPageNativePage;
import com.qq.reader.module.findpage.storage.FindPageStreamDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the find page's stream rests on: a refresh goes on top of what is shown, with a refresh
 * card between, and the header cards of the last load go; the kept stream carries on past the last
 * card shown, newest first, and keeps only the newest 100 cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPageStreamTest {

    /**
     * Does nothing and has no activity; each page gets it before its JSON is set.
     */
    private static final EventListener LISTENER = new EventListener() {
        @Override
        public void doFunction(Bundle bundle) {
        }

        @Override
        public Activity getFromActivity() {
            return null;
        }
    };

    /** a page of the find page's answer: the entrances, then a comment card for each id */
    private static FindPageNativePage page(long... ids) throws Exception {
        JSONArray stream = new JSONArray();
        for (long id : ids) {
            stream.put(new JSONObject().put("style", 4).put("id", String.valueOf(id)).put("data", new JSONObject()
                    .put("commentid", String.valueOf(id)).put("title", "comment " + id).put("content", "text")
                    .put("user", new JSONObject().put("uid", "10001").put("nickname", "reader"))));
        }
        // The single topList entry is what becomes the FindPageEntranceCard heading each page.
        JSONObject json = new JSONObject().put("topList", new JSONArray().put(new JSONObject().put("title", "entrance")))
                .put("dicoverstream", stream);
        FindPageNativePage page = new FindPageNativePage(new Bundle());
        page.setListener(LISTENER);
        page.setJsonData(json);
        return page;
    }

    private static List<String> shown(FindPageNativePage page) {
        List<String> names = new ArrayList<String>();
        for (BaseCard card : page.getCards()) {
            names.add(card instanceof FindPageBookCommentCard ? ((FindPageBookCommentCard) card).getCommentId()
                    : card.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void aRefreshGoesOnTopOfWhatIsShownAndItsHeadersReplaceTheOldOnes() throws Exception {
        FindPageNativePage held = page(3, 2);
        assertTrue(held.insertCards(0, page(5, 4)));
        // Held (3, 2) takes (5, 4) on top: the new entrance card leads, then 5 and 4, then a
        // refresh card, then the old 3 and 2. The old entrance card is gone.
        assertEquals("[FindPageEntranceCard, 5, 4, FeedRecommendRefreshCard, 3, 2]", shown(held).toString());

        assertTrue(held.insertCards(0, page(6)));
        // A second refresh with 6: the refresh card now sits under 6 alone, and 5, 4, 3 and 2 all
        // follow it.
        assertEquals("[FindPageEntranceCard, 6, FeedRecommendRefreshCard, 5, 4, 3, 2]", shown(held).toString());
    }

    @Test
    public void theKeptStreamCarriesOnPastTheLastCardShownAndKeepsTheNewest100() throws Exception {
        FindPageStreamDao dao = FindPageStreamDao.getInstance();
        long[] ids = new long[130];
        for (int i = 0; i < ids.length; i++) {
            // Ids run from 900129 down to 900000, newest first, 130 in all.
            ids[i] = 900129 - i;
        }
        dao.saveCards(page(ids).getDiscoverStreamList());

        // Starting after 900127 and asking for 2 gives the next two older cards, 900126 then
        // 900125.
        List<FindPageCardItem> older = dao.loadCards(false, "900127", 2);
        assertEquals("900126", older.get(0).getCardId());
        assertEquals("900125", older.get(1).getCardId());
        assertEquals(2, older.size());

        assertTrue(dao.trimOldCards());
        List<FindPageCardItem> kept = dao.loadCards(false, "900129", 1000);
        // The newest 100 are 900129 down to 900030 (900129 - 99). Loading after 900129 leaves that
        // card out, so 99 remain, ending at 900030.
        assertEquals(99, kept.size());
        assertEquals("900030", kept.get(kept.size() - 1).getCardId());
    }
}
