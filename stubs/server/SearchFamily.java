package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * /search/...: the search screen's requests. A word matches what holds it, in any case.
 * book|audio|comic|booklist?key=&pageNo=[&finished=0|1] -> { pageNo, pageCount, nextstart, resultType: 0,
 *   queryword, exact, recommendStatus: 1, tabinfo (book only: sort and the finished filter),
 *   cardlist: [ the page's results, PAGE_SIZE a page; type book|comic|booklist ] }; audio: none in the store
 * direct?key=&start=&n= -> { nextstart, cardlist: [ a book card for each book with a role of that name ] }
 * releasealert?bookname=&authorname= -> { code: 0 } and the wish is kept; no book name -> { code: -1, errmsg }
 * forbooklist?key=&start=&n= -> { estimation, nextstart, cardlist: [ { info: { bid, title, intro, author, cover, qurl } } ] }
 *   the books whose title or author holds the key (the book list editor's search); associate/forbooklist?key=
 *   -> { matchList: [ { title } ] } their titles as suggestions
 * (the suggestions while typing are /book/search/match, BookFamily)
 */
public class SearchFamily extends Family {

    static final int PAGE_SIZE = 2;

    public SearchFamily(Store store) {
        super(store);
        accountActions("/search/releasealert");
    }

    static boolean has(String text, String key) {
        return text != null && key.length() > 0 && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /** A book card of the search: its group title, how many the group holds, and the book. */
    static JSONObject bookCard(Store.Book b, String title, int total) throws Exception {
        JSONObject book = new JSONObject().put("bid", String.valueOf(b.bid)).put("title", b.title).put("intro", b.intro)
                .put("author", b.author).put("categoryShortName", b.category).put("catel3Name", b.finished ? "finished" : "ongoing")
                .put("cover", "").put("qurl", "uniteqqgreader://nativepage/book/detail?bid=" + b.bid);
        return new JSONObject().put("type", "book").put("title", title).put("totalbooks", total)
                .put("bookList", new JSONArray().put(book));
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        String key = request.param("key", "").trim();
        if ("releasealert".equals(request.action)) {
            String name = request.param("bookname", "").trim();
            if (name.length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("errmsg", "请填写书名"));
            }
            synchronized (store) {
                store.releaseAlerts.add(new String[]{name, request.param("authorname", ""), String.valueOf(request.uid())});
            }
            return Answer.json(new JSONObject().put("code", 0));
        }
        if ("direct".equals(request.action)) {
            JSONArray cards = new JSONArray();
            synchronized (store) {
                for (Store.Book b : store.books.values()) {
                    for (String role : b.roles) {
                        if (has(role, key)) {
                            cards.put(bookCard(b, role, 1));
                        }
                    }
                }
            }
            return Answer.json(new JSONObject().put("nextstart", 0).put("cardlist", cards));
        }
        if ("forbooklist".equals(request.action) || "associate/forbooklist".equals(request.action)) {
            // the book list editor's search: the books whose title or author holds the key, ten a page
            List<Store.Book> hits = new ArrayList<Store.Book>();
            synchronized (store) {
                for (Store.Book b : store.books.values()) {
                    if (has(b.title, key) || has(b.author, key)) {
                        hits.add(b);
                    }
                }
            }
            JSONArray list = new JSONArray();
            if ("associate/forbooklist".equals(request.action)) {
                for (Store.Book b : hits) {
                    list.put(new JSONObject().put("title", b.title));
                }
                return Answer.json(new JSONObject().put("matchList", list));
            }
            int start = (int) request.longParam("start", 0);
            int n = (int) request.longParam("n", 10);
            for (int i = start; i >= 0 && i < hits.size() && i < start + n; i++) {
                Store.Book b = hits.get(i);
                list.put(new JSONObject().put("info", new JSONObject().put("bid", b.bid).put("title", b.title)
                        .put("intro", b.intro).put("author", b.author).put("cover", "")
                        .put("qurl", "uniteqqgreader://nativepage/book/detail?bid=" + b.bid)));
            }
            return Answer.json(new JSONObject().put("estimation", hits.size()).put("nextstart", start + n).put("cardlist", list));
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject tabinfo = null;
        synchronized (store) {
            if ("book".equals(request.action)) {
                String finished = request.param("finished", "");
                for (Store.Book b : store.books.values()) {
                    boolean state = finished.length() == 0 || finished.equals(b.finished ? "1" : "0");
                    if (state && (has(b.title, key) || has(b.author, key) || has(b.intro, key))) {
                        found.add(bookCard(b, b.category, 1));
                    }
                }
                tabinfo = new JSONObject().put("type", 2).put("tabs", new JSONArray()
                        .put(new JSONObject().put("slot", 0).put("title", "综合排序").put("type", 5).put("items", new JSONArray()
                                .put(new JSONObject().put("id", 1).put("name", "综合").put("value", "0"))))
                        .put(new JSONObject().put("slot", 2).put("title", "状态").put("type", 1).put("items", new JSONArray()
                                .put(new JSONObject().put("id", 1).put("name", "完结").put("value", "1"))
                                .put(new JSONObject().put("id", 2).put("name", "连载").put("value", "0")))));
            } else if ("comic".equals(request.action)) {
                for (Store.Comic c : store.comics.values()) {
                    if (has(c.title, key) || has(c.author, key)) {
                        found.add(new JSONObject().put("type", "comic").put("audioName", c.title).put("anchorName", c.author)
                                .put("intro", c.intro).put("adid", c.id).put("cover", "")
                                .put("qurl", "uniteqqgreader://nativepage/comic/detail?id=" + c.id));
                    }
                }
            } else if ("booklist".equals(request.action)) {
                for (Store.BookList l : store.bookLists.values()) {
                    if (has(l.name, key) || has(l.intro, key)) {
                        JSONArray bids = new JSONArray();
                        for (long[] book : l.books) {
                            bids.put(new JSONObject().put("id", book[0]).put("type", book[1]));
                        }
                        Store.User owner = store.users.get(l.owner);
                        found.add(new JSONObject().put("type", "booklist").put("id", l.bsid).put("sheetName", l.name)
                                .put("sheetIntro", l.intro).put("creator", new JSONObject().put("name", owner == null ? "" : owner.nick))
                                .put("storeNum", 0).put("bookNum", l.books.size()).put("bids", bids));
                    }
                }
            } else if (!"audio".equals(request.action)) {
                return null;
            }
        }
        int pageNo = (int) request.longParam("pageNo", 1);
        int pageCount = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray cards = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < pageNo * PAGE_SIZE; i++) {
            cards.put(found.get(i));
        }
        JSONObject answer = new JSONObject().put("pageNo", pageNo).put("pageCount", pageCount)
                .put("nextstart", pageNo * PAGE_SIZE).put("resultType", 0).put("queryword", key).put("exact", 1)
                .put("recommendStatus", 1).put("cardlist", cards);
        if (tabinfo != null) {
            answer.put("tabinfo", tabinfo);
        }
        return Answer.json(answer);
    }
}
