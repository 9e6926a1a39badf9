package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * World news: the rewards readers gave books, as the world message list shows them.
 * /worldnews/new?lasttime= -> { code: 0, pagestamp: 0, messages: [ { mid, billno, bid, bname, cid, ctime, nick,
 *   num, gid } ] } the news after lasttime (ms), newest first
 * The store's first users reward its first books to start with; add() records another reward.
 */
public class WorldNewsFamily extends Family {

    /** one reward: its message id, book, giver, coins and time (ms) */
    public static class News {
        public long mid;
        public long bid;
        public long uid;
        public long num;
        public long time;
    }

    private final List<News> news = new ArrayList<News>();

    public WorldNewsFamily(Store store) {
        super(store);
        long now = System.currentTimeMillis();
        List<Long> bids = new ArrayList<Long>(store.books.keySet());
        List<Long> uids = new ArrayList<Long>(store.users.keySet());
        for (int i = 0; i < 3 && i < bids.size() && !uids.isEmpty(); i++) {
            add(bids.get(i), uids.get(i % uids.size()), 100 * (i + 1), now - (3 - i) * 60000L);
        }
    }

    public synchronized News add(long bid, long uid, long num, long time) {
        News n = new News();
        n.mid = store.newId();
        n.bid = bid;
        n.uid = uid;
        n.num = num;
        n.time = time;
        news.add(n);
        return n;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if (!"new".equals(request.action)) {
            return null;
        }
        long lastTime = request.longParam("lasttime", 0);
        JSONArray messages = new JSONArray();
        synchronized (this) {
            for (int i = news.size() - 1; i >= 0; i--) {
                News n = news.get(i);
                if (n.time <= lastTime) {
                    continue;
                }
                Store.Book book = store.books.get(n.bid);
                Store.User user = store.user(n.uid);
                String cid = book == null || book.chapters.isEmpty() ? "1" : String.valueOf(book.chapters.get(0).cid);
                messages.put(new JSONObject().put("mid", n.mid).put("billno", "bill" + n.mid).put("bid", n.bid)
                        .put("bname", book == null ? "" : book.title).put("cid", cid).put("ctime", n.time)
                        .put("nick", user == null ? "" : user.nick).put("num", n.num).put("gid", "1"));
            }
        }
        return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 0).put("messages", messages));
    }
}
