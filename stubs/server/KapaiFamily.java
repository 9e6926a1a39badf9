package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collectible cards (kapai): a series of cards tied to a book, what each user owns, and the
 * user's draw tickets. Registered under "/kapai/" and "/nativepage/kapai/".
 * mainpage -> { code: 0, userCardTicketStatus: { time, free, count, showTenBtn, interval } } free: the
 *   day's free draw is still there; count: the tickets the user holds
 * draw?count=n -> { code: 0, newCount, sCount, popCardVOS: [ card with its count drawn and cornerSign (1 new, 2 upgraded) ] }: the free draw
 *   for one card, else n tickets; the cards come in the series' order; { code: -1 } without tickets
 * main?userId= -> { currentNum, seriesInfo: [ { sid, series, currentNum, totalNum, seriesCids, showRed, seriesCards } ],
 *   expireTime (now) }
 * series?userId=&sid= -> { seriesInfo: { series, currentNum, totalNum }, subSeriesInfo: [ { subSeries, sid, seriesCards } ],
 *   bookInfo: { bid, title, intro, cover, onShelf } } the series with its book
 * thisbook?bid= -> { bookName, popTitle, userFansLevel, seriesCards } the cards of the book's series
 * detail?userId=&cardIds=a,b -> { cardDetails: [ { cardInfo: card, upgradeInfo: { currentStarLevel, nextStarLevel,
 *   haveCardNum, upgradeCardNum, btnDesc }, accesses: [], showMore: [] } ], expireTime (now) } the cards asked for, in that order
 * card: { id, sid, series, title, roleName, intro, img, rarity (3: S), starLevel, isOwn, count }
 */
public class KapaiFamily extends Family {

    static final long DAY = 24 * 60 * 60 * 1000L;

    static class Card {
        int id;
        String title;
        int rarity;
    }

    /** the series: its id, name, book and cards */
    static final int SERIES_ID = 1;
    static final String SERIES_NAME = "Harbour crew";
    static final long SERIES_BOOK = 1001;
    final List<Card> cards = new ArrayList<Card>();
    /** per user: time of the last free draw (tickets, cards owned and drawn: Store.User) */
    final Map<Long, Long> lastFree = new HashMap<Long, Long>();

    public KapaiFamily(Store store) {
        super(store);
        accountActions("/kapai/draw", "/nativepage/kapai/draw");
        String[] titles = {"Captain Lin", "The cook", "Deckhand Bo", "Old navigator"};
        int[] rarities = {3, 1, 1, 2};
        for (int i = 0; i < titles.length; i++) {
            Card c = new Card();
            c.id = 101 + i;
            c.title = titles[i];
            c.rarity = rarities[i];
            cards.add(c);
        }
    }

    private Map<Integer, Integer> owned(long uid) {
        return store.user(uid).cards;
    }

    private int tickets(long uid) {
        return store.user(uid).cardTickets;
    }

    private boolean freeDraw(long uid) {
        Long t = lastFree.get(uid);
        return t == null || System.currentTimeMillis() - t >= DAY;
    }

    private JSONObject card(Card c, long uid, int count) throws Exception {
        Integer n = owned(uid).get(c.id);
        return new JSONObject().put("id", c.id).put("sid", SERIES_ID).put("series", SERIES_NAME).put("title", c.title).put("roleName", c.title)
                .put("intro", c.title + " of the " + SERIES_NAME).put("img", "").put("rarity", c.rarity)
                .put("starLevel", n == null ? 0 : Math.min(n, 5)).put("isOwn", n == null ? 0 : 1).put("count", count);
    }

    private JSONArray seriesCards(long uid) throws Exception {
        JSONArray array = new JSONArray();
        for (Card c : cards) {
            Integer n = owned(uid).get(c.id);
            array.put(card(c, uid, n == null ? 0 : n));
        }
        return array;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        long uid = request.uid();
        synchronized (this) {
            if ("mainpage".equals(request.action)) {
                Long t = lastFree.get(uid);
                return Answer.json(ok("code", 0, "userCardTicketStatus", new JSONObject()
                        .put("time", t == null ? 0 : t).put("free", freeDraw(uid) ? 1 : 0).put("count", tickets(uid))
                        .put("showTenBtn", tickets(uid) >= 10 ? 1 : 0).put("interval", DAY)));
            } else if ("draw".equals(request.action)) {
                int count = (int) request.longParam("count", 1);
                if (count == 1 && freeDraw(uid)) {
                    lastFree.put(uid, System.currentTimeMillis());
                } else if (tickets(uid) >= count) {
                    store.user(uid).cardTickets -= count;
                } else {
                    return Answer.json(ok("code", -1, "msg", "no card tickets"));
                }
                Map<Integer, Integer> got = new HashMap<Integer, Integer>();
                int next = store.user(uid).cardsDrawn;
                for (int i = 0; i < count; i++, next++) {
                    Card c = cards.get(next % cards.size());
                    got.put(c.id, got.containsKey(c.id) ? got.get(c.id) + 1 : 1);
                }
                store.user(uid).cardsDrawn = next;
                int newCount = 0, sCount = 0;
                JSONArray pop = new JSONArray();
                for (Card c : cards) {
                    Integer n = got.get(c.id);
                    if (n == null) {
                        continue;
                    }
                    Integer had = owned(uid).get(c.id);
                    if (had == null) {
                        newCount++;
                    }
                    if (c.rarity == 3) {
                        sCount += n;
                    }
                    owned(uid).put(c.id, (had == null ? 0 : had) + n);
                    // the corner badge: 1 a card first owned, 2 one whose star level the draw raised
                    int level = had == null ? 0 : Math.min(had, 5);
                    pop.put(card(c, uid, n).put("cornerSign", had == null ? 1 : Math.min(had + n, 5) > level ? 2 : 0));
                }
                return Answer.json(ok("code", 0, "newCount", newCount, "sCount", sCount, "popCardVOS", pop));
            } else if ("main".equals(request.action)) {
                long user = request.longParam("userId", uid);
                StringBuilder cids = new StringBuilder();
                for (Card c : cards) {
                    cids.append(cids.length() > 0 ? "," : "").append(c.id);
                }
                int have = owned(user).size();
                JSONObject series = new JSONObject().put("sid", SERIES_ID).put("series", SERIES_NAME).put("currentNum", have)
                        .put("totalNum", cards.size()).put("seriesCids", cids.toString()).put("showRed", 0)
                        .put("seriesCards", seriesCards(user));
                // expired at once: the cards owned change with each draw, so the page is not kept
                return Answer.json(ok("currentNum", have, "seriesInfo", new JSONArray().put(series),
                        "expireTime", System.currentTimeMillis() / 1000));
            } else if ("series".equals(request.action)) {
                long user = request.longParam("userId", uid);
                Store.Book book = store.books.get(SERIES_BOOK);
                JSONObject sub = new JSONObject().put("subSeries", SERIES_NAME).put("sid", SERIES_ID)
                        .put("seriesCards", seriesCards(user));
                return Answer.json(ok("seriesInfo", new JSONObject().put("series", SERIES_NAME)
                                .put("currentNum", owned(user).size()).put("totalNum", cards.size()),
                        "subSeriesInfo", new JSONArray().put(sub),
                        "bookInfo", new JSONObject().put("bid", SERIES_BOOK).put("title", book == null ? "" : book.title)
                                .put("intro", book == null ? "" : book.intro).put("cover", "").put("onShelf", 0)));
            } else if ("detail".equals(request.action)) {
                long user = request.longParam("userId", uid);
                JSONArray details = new JSONArray();
                for (String id : request.param("cardIds", "").split(",")) {
                    for (Card c : cards) {
                        if (String.valueOf(c.id).equals(id.trim())) {
                            Integer n = owned(user).get(c.id);
                            int have = n == null ? 0 : n;
                            int star = Math.min(have, 5);
                            details.put(new JSONObject().put("cardInfo", card(c, user, have))
                                    .put("upgradeInfo", new JSONObject().put("currentStarLevel", star)
                                            .put("nextStarLevel", Math.min(star + 1, 5)).put("haveCardNum", have)
                                            .put("upgradeCardNum", star + 1).put("btnDesc", "升星"))
                                    .put("accesses", new JSONArray()).put("showMore", new JSONArray()));
                        }
                    }
                }
                // expired at once, as the overview: a second card of the same overview asks again
                return Answer.json(ok("cardDetails", details, "expireTime", System.currentTimeMillis() / 1000));
            } else if ("thisbook".equals(request.action)) {
                long bid = request.longParam("bid", -1);
                Store.Book book = store.books.get(bid);
                JSONArray list = bid == SERIES_BOOK ? seriesCards(uid) : new JSONArray();
                return Answer.json(ok("bookName", book == null ? "" : book.title, "popTitle", SERIES_NAME,
                        "userFansLevel", 1, "seriesCards", list));
            }
        }
        return null;
    }
}
