package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The find page's discovery stream, computed from the store's books and comments.
 * /nativepage/findpage?pagetype= -> { code: 0,
 *   topList: [ { title, url, imageUrl } ] the entrances,
 *   dicoverstream: [ { style: 6, id, data: { title, list: [ { bid, title, commentCount, fansCount,
 *     activeRank, bookType, signStatus } ] } } the books with the most comments,
 *   then { style: 4, id: comment id, data: { commentid, bid, title, content, createtime, agree, agreestatus,
 *     replycount, user: { uid, nickname, icon }, book: { bid, bookName, qurl } } } a comment, newest first ],
 *   adinfos: { ads: [ { id, imageUrl, qurl } ] } when the store holds ads of position "findpage", ads holding
 *     those in their dates (an expireDate of 0 has no end) and left out when none is }
 */
public class FindPageFamily extends Family {

    /** how many comments a stream holds */
    static final int STREAM_SIZE = 20;

    public FindPageFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        JSONArray topList = new JSONArray()
                .put(new JSONObject().put("title", "书单广场").put("url", "uniteqqgreader://nativepage/booklist/booklistSquare").put("imageUrl", ""))
                .put(new JSONObject().put("title", "我的书单").put("url", "uniteqqgreader://nativepage/booklist/myBookList").put("imageUrl", ""));
        List<Store.Comment> comments;
        synchronized (store) {
            comments = new ArrayList<Store.Comment>(store.comments);
        }
        JSONArray stream = new JSONArray();
        JSONArray zones = hotZones(comments);
        if (zones.length() > 0) {
            stream.put(new JSONObject().put("style", 6).put("id", "0").put("pagetype", 1)
                    .put("data", new JSONObject().put("title", "热门书圈").put("list", zones)));
        }
        Collections.reverse(comments);
        for (int i = 0; i < comments.size() && i < STREAM_SIZE; i++) {
            Store.Comment c = comments.get(i);
            if (c.replyTo != 0) {
                continue;
            }
            Store.Book book = store.books.get(c.bid);
            Store.User user = store.user(c.uid);
            String title = book == null ? "" : book.title;
            stream.put(new JSONObject().put("style", 4).put("id", String.valueOf(c.id)).put("pagetype", 1)
                    .put("data", new JSONObject().put("commentid", String.valueOf(c.id)).put("bid", c.bid)
                            .put("title", title).put("content", c.content).put("createtime", c.time)
                            .put("lastreplytime", c.time).put("agree", c.agreedBy.size())
                            .put("agreestatus", c.agreedBy.contains(request.uid()) ? 0 : -1).put("replycount", replies(comments, c.id))
                            .put("user", new JSONObject().put("uid", String.valueOf(c.uid))
                                    .put("nickname", user == null ? "" : user.nick).put("icon", ""))
                            .put("book", new JSONObject().put("bid", c.bid).put("bookName", title)
                                    .put("qurl", "uniteqqgreader://nativepage/book/detail?bid=" + c.bid))));
        }
        JSONObject answer = new JSONObject().put("code", 0).put("topList", topList).put("dicoverstream", stream);
        JSONArray ads = new JSONArray();
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (Store.Adv adv : store.advs) {
                if ("findpage".equals(adv.position)) {
                    answer.put("adinfos", new JSONObject());
                    if (adv.startDate <= now && (adv.expireDate == 0 || now < adv.expireDate)) {
                        ads.put(new JSONObject().put("id", adv.id).put("imageUrl", adv.imageUrl).put("qurl", adv.actionUrl));
                    }
                }
            }
        }
        if (ads.length() > 0) {
            answer.getJSONObject("adinfos").put("ads", ads);
        }
        return Answer.json(answer);
    }

    /** the books that have comments, the most commented first, with their counts */
    private JSONArray hotZones(List<Store.Comment> comments) throws Exception {
        final List<Long> bids = new ArrayList<Long>();
        final List<Integer> counts = new ArrayList<Integer>();
        List<Set<Long>> fans = new ArrayList<Set<Long>>();
        for (Store.Comment c : comments) {
            int i = bids.indexOf(c.bid);
            if (i < 0) {
                bids.add(c.bid);
                counts.add(0);
                fans.add(new LinkedHashSet<Long>());
                i = bids.size() - 1;
            }
            counts.set(i, counts.get(i) + 1);
            fans.get(i).add(c.uid);
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < bids.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JSONArray list = new JSONArray();
        for (int i : order) {
            Store.Book book = store.books.get(bids.get(i));
            list.put(new JSONObject().put("bid", bids.get(i)).put("title", book == null ? "" : book.title)
                    .put("commentCount", counts.get(i)).put("fansCount", fans.get(i).size())
                    .put("activeRank", counts.get(i) * 10).put("bookType", 0).put("signStatus", 0));
        }
        return list;
    }

    private static int replies(List<Store.Comment> comments, long id) {
        int n = 0;
        for (Store.Comment c : comments) {
            if (c.replyTo == id) {
                n++;
            }
        }
        return n;
    }
}
