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
 *     votes so far, the user's own side and its replies (comment: SocialFamily.pkComment)
 * /queryWeekFaverInfo?day=  -> { bookinfos: { bid: praises }, userinfo: { bid: 1 } } the week's praises and the
 *     user's own
 * /addBookFaver?bid=        -> { code: 0, msg, bookcount } one praise of the user; a second one of the same book
 *     -> { code: -1, msg }
 * The limit-free column (limitfree) adds a new-book appointment card (style 15) of the store's last book, open for a
 * day, with its cover, its appointments so far and whether the user booked it; the discount column (discountbooks)
 * adds a bundle card (style 12): the store's first three books as one bundle (packageId 1), bought once all three are the
 * user's (Store.bookPurchases; billing answers unpaid, so /pay/pay refuses it)
 * /book/appointment?reservationId= -> { code: 0 } the user's appointment, kept in Store.appointments; a second one
 *     -> { code: -1, msg: "已预约" }
 * /select/second/mustread   -> { code: 0, pagestamp, nextPage: 0, dataList: [ { bookList: the store's finished books } ] }
 * /select/second/hotauthor  -> { code: 0, dataList: [ { data: { authorId, authorTitle, authorDesc, bookList } } ] } the
 *     author of the most chapters, with the author's books first, then the others up to four
 * /select/second/penguinrmd -> { code: 0, dataList: [ { data: { title, pushName, bgImgUrl: the first book's cover at the
 *     request's host, bookList: the store's books } } ] }
 * /shelf/recbooks?bid=ids   -> { recbooks: the store's books that are not among the shelf's ids, those of the same
 *     category first }
 * The special column (specialcolumn) adds a topic block (style 20): the store's book lists as topics, each opening
 * its list
 * /nativepage/column/topic  -> { pagestamp, list: [ { topicId, title, pushName, qurl } of each of the store's book
 *     lists ] }
 */
public class SecondPageFamily extends Family {

    /** the praises of each book, and the users who gave them */
    private final Map<Long, Set<Long>> praises;
    /** the action this instance answers whatever its path ("" for /select/second/'s own) */
    private final String fixedAction;
    /** the community's family, which keeps the PK card's replies */
    private final SocialFamily social;

    public SecondPageFamily(Store store, SocialFamily social) {
        this(store, new HashMap<Long, Set<Long>>(), "", social);
    }

    private SecondPageFamily(Store store, Map<Long, Set<Long>> praises, String fixedAction, SocialFamily social) {
        super(store);
        accountActions("/book/appointment", "/addBookFaver");
        this.praises = praises;
        this.fixedAction = fixedAction;
        this.social = social;
    }

    /** The same family for a path outside /select/second/, answering action. */
    public SecondPageFamily at(String action) {
        return new SecondPageFamily(store, praises, action, social);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        String action = fixedAction.isEmpty() ? request.action : fixedAction;
        if (action.startsWith("column/")) {
            return Answer.json(column(action.substring("column/".length()), request.uid(), "http://" + request.headers.get("host")));
        }
        if ("appointment".equals(action)) {
            long id = request.longParam("reservationId", -1);
            synchronized (store) {
                if (!store.books.containsKey(id)) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "no such book"));
                }
                if (!store.appointments.containsKey(id)) {
                    store.appointments.put(id, new HashSet<Long>());
                }
                if (!store.appointments.get(id).add(request.uid())) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "\u5df2\u9884\u7ea6"));
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", ""));
        }
        if ("topic".equals(action)) {
            return Answer.json(ok("pagestamp", 1, "list", topics()));
        }
        if ("mustread".equals(action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    if (book.finished) {
                        books.put(BookFamily.bookJson(book));
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("expireTime", 0).put("pagestamp", 1).put("nextPage", 0)
                    .put("dataList", new JSONArray().put(new JSONObject().put("bookList", books))));
        }
        if ("hotauthor".equals(action)) {
            JSONObject card;
            synchronized (store) {
                Store.Book hot = null;
                for (Store.Book book : store.books.values()) {
                    if (hot == null || book.chapters.size() > hot.chapters.size()) {
                        hot = book;
                    }
                }
                JSONArray books = new JSONArray();
                for (int own = 1; own >= 0; own--) {
                    for (Store.Book book : store.books.values()) {
                        if (book.author.equals(hot.author) == (own == 1) && books.length() < 4) {
                            books.put(BookFamily.bookJson(book));
                        }
                    }
                }
                card = new JSONObject().put("authorId", hot.author).put("authorTitle", hot.author)
                        .put("authorDesc", "Author of " + hot.title).put("bookList", books);
            }
            return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 1)
                    .put("dataList", new JSONArray().put(new JSONObject().put("data", card))));
        }
        if ("penguinrmd".equals(action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    books.put(BookFamily.bookJson(book));
                }
            }
            JSONObject card = new JSONObject().put("title", "Penguin picks").put("pushName", "Chosen by the editors")
                    .put("bgImgUrl", "http://" + request.headers.get("host") + "/cover/book/" + books.getJSONObject(0).get("bid"))
                    .put("bookList", books);
            return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 1)
                    .put("dataList", new JSONArray().put(new JSONObject().put("data", card))));
        }
        if ("recbooks".equals(action)) {
            Set<String> shelf = new HashSet<String>(java.util.Arrays.asList(request.param("bid", "").split(",")));
            JSONArray books = new JSONArray();
            synchronized (store) {
                Set<String> categories = new HashSet<String>();
                for (Store.Book book : store.books.values()) {
                    if (shelf.contains(String.valueOf(book.bid))) {
                        categories.add(book.category);
                    }
                }
                for (int same = 1; same >= 0; same--) {
                    for (Store.Book book : store.books.values()) {
                        if (!shelf.contains(String.valueOf(book.bid)) && categories.contains(book.category) == (same == 1)) {
                            books.put(BookFamily.bookJson(book));
                        }
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("recbooks", books));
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

    /** the store's book lists as topics, each opening its list */
    private JSONArray topics() throws Exception {
        JSONArray topics = new JSONArray();
        synchronized (store) {
            for (Store.BookList list : store.bookLists.values()) {
                topics.put(new JSONObject().put("topicId", list.bsid).put("title", list.name).put("pushName", list.intro)
                        .put("qurl", "uniteqqgreader://nativepage/booklist/detail?bid=" + list.bsid));
            }
        }
        return topics;
    }

    /** the appointment card of the store's last book (its cover at host), open for a day */
    private JSONObject appointment(long uid, String host) throws Exception {
        synchronized (store) {
            Store.Book book = null;
            for (Store.Book b : store.books.values()) {
                book = b;
            }
            Set<Long> booked = store.appointments.get(book.bid);
            return new JSONObject().put("cid", "limitfree").put("bid", book.bid).put("reservationId", book.bid)
                    .put("title", book.title).put("pushName", book.title + ": " + book.intro).put("cover", host + "/cover/book/" + book.bid)
                    .put("endTime", System.currentTimeMillis() + 24L * 3600 * 1000)
                    .put("Number", booked == null ? 0 : booked.size())
                    .put("isReservation", booked != null && booked.contains(uid) ? 1 : 0);
        }
    }

    /** the bundle card: the store's first three books for less than their chapters cost */
    private JSONObject bundle(long uid) throws Exception {
        JSONArray books = new JSONArray();
        int price = 0;
        boolean bought = true;
        synchronized (store) {
            for (Store.Book book : store.books.values()) {
                if (books.length() < 3) {
                    books.put(BookFamily.bookJson(book));
                    price += 30 * book.chapters.size();
                    bought &= store.bookPurchases.contains(uid + "/" + book.bid);
                }
            }
        }
        JSONObject packet = new JSONObject().put("packageId", 1).put("title", "Three for the road")
                .put("originalPrice", price).put("discountPrice", price / 2).put("hasBuy", bought ? 1 : 0)
                .put("list", books);
        return new JSONObject().put("title", "Bundles").put("pushName", "Three books, half the price")
                .put("list", new JSONArray().put(packet));
    }

    private JSONObject column(String key, long uid, String host) throws Exception {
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
            list.put(new JSONObject().put("style", 17).put("data", pk.put("comment", social.pkComment("pk-" + key, uid))));
        }
        if ("limitfree".equals(key)) {
            list.put(new JSONObject().put("style", 15).put("data", appointment(uid, host)));
        }
        if ("specialcolumn".equals(key)) {
            list.put(new JSONObject().put("style", 20).put("data", new JSONObject().put("title", "Topics")
                    .put("pushName", "Book lists to read through").put("position", key).put("list", topics())));
        }
        if ("discountbooks".equals(key)) {
            list.put(new JSONObject().put("style", 12).put("data", bundle(uid)));
        }
        return ok("expireTime", 0, "pagestamp", 1, "column", key, "list", list);
    }
}
