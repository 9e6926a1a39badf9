package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The book store's second pages, computed from the store's books.
 * /select/second/column/KEY -> { expireTime, pagestamp, list: [ { style, data } ] } a column of the chosen books:
 *     a praise card (style 14) of the store's books, each with this week's praises; the PK review column
 *     (pkreview) adds a running PK card (style 17, id "pk-pkreview") of the store's first two books, with the
 *     votes so far and the user's own side
 * /queryWeekFaverInfo?day=  -> { bookinfos: { bid: praises }, userinfo: { bid: 1 } } the week's praises and the
 *     user's own
 * /addBookFaver?bid=        -> { code: 0, msg, bookcount } one praise of the user; a second one of the same book
 *     -> { code: -1, msg }
 */
public class SecondPageFamily extends Family {

    /** the praises of each book, and the users who gave them */
    private final Map<Long, Set<Long>> praises;
    /** the action this instance answers whatever its path ("" for /select/second/'s own) */
    private final String fixedAction;

    public SecondPageFamily(Store store) {
        this(store, new HashMap<Long, Set<Long>>(), "");
    }

    private SecondPageFamily(Store store, Map<Long, Set<Long>> praises, String fixedAction) {
        super(store);
        this.praises = praises;
        this.fixedAction = fixedAction;
    }

    /** The same family for a path outside /select/second/, answering action. */
    public SecondPageFamily at(String action) {
        return new SecondPageFamily(store, praises, action);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        String action = fixedAction.isEmpty() ? request.action : fixedAction;
        if (action.startsWith("column/")) {
            return Answer.json(column(action.substring("column/".length()), request.uid()));
        }
        if ("queryWeekFaverInfo".equals(action)) {
            JSONObject counts = new JSONObject();
            JSONObject mine = new JSONObject();
            synchronized (praises) {
                for (Map.Entry<Long, Set<Long>> e : praises.entrySet()) {
                    counts.put(String.valueOf(e.getKey()), e.getValue().size());
                    if (e.getValue().contains(request.uid())) {
                        mine.put(String.valueOf(e.getKey()), 1);
                    }
                }
            }
            return Answer.json(ok("bookinfos", counts, "userinfo", mine));
        }
        if ("addBookFaver".equals(action)) {
            long bid = request.longParam("bid", 0);
            synchronized (praises) {
                if (!praises.containsKey(bid)) {
                    praises.put(bid, new HashSet<Long>());
                }
                if (!praises.get(bid).add(request.uid())) {
                    return Answer.json(ok("code", -1, "msg", "Already praised this week"));
                }
                return Answer.json(ok("code", 0, "msg", "Praised", "bookcount", praises.get(bid).size()));
            }
        }
        return null;
    }

    private JSONObject column(String key, long uid) throws Exception {
        JSONArray books = new JSONArray();
        JSONObject pk = new JSONObject().put("pkId", "pk-" + key).put("title", "Book PK").put("isCur", 1);
        synchronized (store) {
            String[] sides = {"red", "blue"};
            int[] votes = store.pkVotes.get("pk-" + key);
            Map<Long, Integer> voters = store.pkVoters.get("pk-" + key);
            Integer mine = voters == null ? null : voters.get(uid);
            pk.put("isVote", String.valueOf(mine == null ? 0 : mine));
            for (Store.Book book : store.books.values()) {
                books.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author));
                int side = books.length() - 1;
                if (side < 2) {
                    JSONArray pkBooks = new JSONArray().put(new JSONObject().put("id", String.valueOf(book.bid)).put("title", book.title));
                    pk.put(sides[side], new JSONObject().put("ticketCnt", votes == null ? 0 : votes[side])
                            .put("des", book.author).put("title", book.title).put("books", pkBooks));
                }
            }
        }
        JSONObject praise = new JSONObject().put("list", books);
        JSONArray list = new JSONArray().put(new JSONObject().put("style", 14).put("data", praise));
        if ("pkreview".equals(key)) {
            list.put(new JSONObject().put("style", 17).put("data", pk));
        }
        return ok("expireTime", 0, "pagestamp", 1, "column", key, "list", list);
    }
}
