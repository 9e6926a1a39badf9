package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed tab's requests.
 * /feed/tabs -> { code: 0, feedTabs: [the channels: 精选 100001 and the month area's 100002-4], reddots: [],
 *   gotoTabs: [] }
 * /select/infostream?firstload= (and the other /select/ streams) -> { code: 0, content: { cardlist:
 *   [one SINGLE_BOOK card a book of the store: its item_id, ext_info] } }
 * /select/male, female, pub (the boy/girl/publish channel pages) -> { code: 0, dataList: [ { style: "4",
 *   data: { cid, title, bookList: [the store's first three books: bid, title, author, intro] } } ] }
 * /select/getTagGatherSecondList?tagid= -> { code: 0, pagestamp: 0, content: { intro: the tag, ext_info: { tagreader:
 *   how many books }, data: [ a SINGLE_BOOK card of each book of the tag ] } }: the tags are the store's categories,
 *   1 the first by name
 * /rookie/gift -> { code: 0, available, part, advs: [], gifts: [] }: the store's users have no
 *   new-reader offers
 */
public class FeedFamily extends Family {

    private static final String[][] CHANNELS = {
            {"100001", "精选"}, {"100002", "男生"}, {"100003", "女生"}, {"100004", "出版"}};

    public FeedFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("tabs".equals(request.action)) {
            JSONArray tabs = new JSONArray();
            for (String[] channel : CHANNELS) {
                tabs.put(new JSONObject().put("id", channel[0]).put("title", channel[1]).put("pageType", 0));
            }
            return Answer.json(new JSONObject().put("code", 0).put("feedTabs", tabs).put("reddots", new JSONArray())
                    .put("gotoTabs", new JSONArray()));
        } else if ("gift".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("available", false).put("part", 0)
                    .put("advs", new JSONArray()).put("gifts", new JSONArray()));
        } else if ("male".equals(request.action) || "female".equals(request.action) || "pub".equals(request.action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    if (books.length() < 3) {
                        books.put(new JSONObject().put("bid", book.bid).put("title", book.title)
                                .put("author", book.author).put("intro", book.intro));
                    }
                }
            }
            JSONObject column = new JSONObject().put("cid", request.action).put("title", "本周热读").put("bookList", books);
            return Answer.json(new JSONObject().put("code", 0).put("dataList", new JSONArray()
                    .put(new JSONObject().put("style", "4").put("data", column))));
        } else if ("getTagGatherSecondList".equals(request.action)) {
            java.util.TreeSet<String> tags = new java.util.TreeSet<String>();
            JSONArray cards = new JSONArray();
            String tag = null;
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    tags.add(book.category);
                }
                int index = (int) request.longParam("tagid", 0);
                if (index >= 1 && index <= tags.size()) {
                    tag = new java.util.ArrayList<String>(tags).get(index - 1);
                }
                for (Store.Book book : store.books.values()) {
                    if (book.category.equals(tag)) {
                        cards.put(bookCard(book));
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 0).put("content", new JSONObject()
                    .put("intro", tag == null ? "" : tag)
                    .put("ext_info", new JSONObject().put("tagreader", String.valueOf(cards.length())))
                    .put("data", cards)));
        } else if (request.action != null && request.action.length() > 0) {
            JSONArray cards = new JSONArray();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    cards.put(bookCard(book));
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 0)
                    .put("content", new JSONObject().put("cardlist", cards)));
        }
        return null;
    }

    /** a SINGLE_BOOK card of the stream: the book's id and its ext_info */
    private static JSONObject bookCard(Store.Book book) throws Exception {
        return new JSONObject().put("type", "SINGLE_BOOK").put("cardId", "single_" + book.bid)
                .put("item_id", String.valueOf(book.bid))
                .put("ext_info", new JSONObject().put("title", book.title).put("intro", book.intro)
                        .put("author", book.author).put("extinfo", book.category)
                        .put("cornermark", book.finished ? "finish" : ""))
                .put("stat_params", new JSONObject().put("origin", "feed"));
    }
}
