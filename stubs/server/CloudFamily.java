package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /cloud/...: where each user stopped reading each book, kept in the cloud.
 * sync (POST { method, bid, chapter, offset, time, type, label, progress, state, ids, name }) ->
 *   { retCode: 0, status, bid, chapter, offset, time, bookName }
 *   method "add"/"update" keeps the place, the book on the user's cloud shelf (status 0, time: when it was
 *   kept); "" (match) and "state" answer the kept place (status 1) or status 0 when none is kept; "favorite"
 *   status 1 when the book is on the cloud shelf; "batdel" takes the ids off the cloud shelf (their places
 *   stay, for when a book is read again), "delete" drops the place of bid.
 * listupdate?timestamp=&tid=&count= -> { retCode: 0, timestamp, tid, books: [ kept places after timestamp of the
 *   books on the cloud shelf ] }
 */
public class CloudFamily extends Family {

    /** uid -> bid -> { chapter, offset, time, type, on the cloud shelf (1) or not (0) } */
    private final Map<Long, Map<Long, long[]>> places = new LinkedHashMap<Long, Map<Long, long[]>>();

    public CloudFamily(Store store) {
        super(store);
        accountActions("/cloud/sync");
    }

    private synchronized Map<Long, long[]> of(long uid) {
        Map<Long, long[]> map = places.get(uid);
        if (map == null) {
            map = new LinkedHashMap<Long, long[]>();
            places.put(uid, map);
        }
        return map;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("sync".equals(request.action)) {
            return Answer.json(sync(request.uid(), request.json()));
        }
        if ("listupdate".equals(request.action)) {
            long since = request.longParam("timestamp", 0);
            JSONArray books = new JSONArray();
            long now = System.currentTimeMillis();
            synchronized (this) {
                for (Map.Entry<Long, long[]> e : of(request.uid()).entrySet()) {
                    if (e.getValue()[2] > since && e.getValue()[4] == 1) {
                        books.put(place(e.getKey(), e.getValue()));
                    }
                }
            }
            return Answer.json(ok("timestamp", now, "tid", request.longParam("tid", 0), "books", books));
        }
        return null;
    }

    private synchronized JSONObject sync(long uid, JSONObject body) throws Exception {
        String method = body.optString("method");
        long bid = body.optLong("bid");
        Map<Long, long[]> mine = of(uid);
        long[] kept = mine.get(bid);
        if ("add".equals(method) || "update".equals(method)) {
            kept = new long[]{body.optLong("chapter"), body.optLong("offset"), System.currentTimeMillis(), body.optLong("type"), 1};
            mine.put(bid, kept);
            store.user(uid).readBooks.add(bid);
            return ok("status", 0, "bid", bid, "time", kept[2]);
        }
        if ("batdel".equals(method)) {
            JSONArray ids = body.optJSONArray("ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                long[] off = mine.get(ids.getLong(i));
                if (off != null) {
                    off[4] = 0;
                }
            }
            return ok("status", 0);
        }
        if ("delete".equals(method)) {
            mine.remove(bid);
            return ok("status", 0, "bid", bid);
        }
        if (kept == null) {
            return ok("status", 0, "bid", bid);
        }
        if ("favorite".equals(method)) {
            return ok("status", kept[4], "bid", bid);
        }
        JSONObject answer = place(bid, kept);
        answer.put("retCode", 0).put("status", 1);
        return answer;
    }

    private JSONObject place(long bid, long[] kept) throws Exception {
        Store.Book book = store.books.get(bid);
        return new JSONObject().put("bid", bid).put("chapter", kept[0]).put("offset", kept[1])
                .put("time", kept[2]).put("type", kept[3]).put("bookName", book != null ? book.title : "");
    }
}
