package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed tab's requests.
 * /feed/tabs -> { code: 0, feedTabs: [the channels: 精选 100001, the month area's 100002-4, the dynamic tab 新书 (pageType 7,
 *   pageUrl select/dynamic), the H5 tab 活动 (pageType 3, pageUrl this server's feed/h5) and the stream tab 热门
 *   (pageType 7, tabType 2, pageUrl hot: the app loads select/hot), each tabPosition 2: a channel that a saved order does not hold yet goes last], reddots: [ { id,
 *   startTime } of each channel whose content in the store's feedChannelNews is newer than its month area last sent ], gotoTabs: [] }
 * /feed/h5 -> the H5 tab's page: a link to each of the store's books
 * /select/infostream?firstload= (and the other /select/ streams) -> { code: 0, content: { cardlist:
 *   [a GUESS_LIKE_SINGLE card of the first book not disliked, with its dislike reasons, then a SINGLE_BOOK
 *   card of each book not disliked], fixedCard: { title, data: the first three of these books } } }: each page n of the stream has its own card ids (_n), so a pull to
 *   refresh brings new cards; while the store has feedListenBooks, a LISTEN_BOOK card (listen_n) comes last, its data an
 *   entry of each of those books: { ext_info: { anchor: the author, showTitle, desc: the intro, bid, allAudios: its chapters } }
 * /feed/recommend/select/dislikereason?bid=&reasons= -> { code: 0 }: kept in the store's feedDislikes
 * /feed/recommend/select/replacebook?bid=&pos= -> { code: 0, content: { data: [the book that fills the guess-like row's
 *   slot of the disliked bid: the third of the books not disliked other than bid, the row's other two being the first] } }
 * /select/male, female, pub (the boy/girl/publish channel pages) -> { code: 0, dataList: [ { style: "4",
 *   data: { cid, title, bookList: [the channel's first three books: bid, title, author, intro,
 *   categoryName], topDesc, qurl: the
 *   column's whole list (client/column?cId=) } } ] }; /select/dynamic (the dynamic tab) the same, titled 新书速递,
 *   with the store's last three books, newest first
 * /select/getTagGatherSecondList?tagid= -> { code: 0, pagestamp: 0, content: { intro: the tag, ext_info: { tagreader:
 *   how many books, "2本书" }, data: [ a SINGLE_BOOK card of each book of the tag ] } }: the tags are the store's categories,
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

    /**
     * The column of a channel (male, female, pub: the channel's books; dynamic: all the store's books,
     * the newest first) with its first max books (all when max is 0); null for another column.
     */
    static JSONObject column(Store store, String cid, int max) throws Exception {
        if (!"male".equals(cid) && !"female".equals(cid) && !"pub".equals(cid) && !"dynamic".equals(cid)) {
            return null;
        }
        JSONArray books = new JSONArray();
        synchronized (store) {
            java.util.List<Store.Book> all = new java.util.ArrayList<Store.Book>(store.books.values());
            if ("dynamic".equals(cid)) {
                java.util.Collections.reverse(all);
            } else {
                all = store.booksOf(java.util.Arrays.asList("male", "female", "pub").indexOf(cid) + 1);
            }
            for (Store.Book book : all) {
                if (max == 0 || books.length() < max) {
                    books.put(new JSONObject().put("bid", book.bid).put("title", book.title)
                            .put("author", book.author).put("intro", book.intro).put("categoryName", book.category));
                }
            }
        }
        return new JSONObject().put("cid", cid).put("title", "dynamic".equals(cid) ? "新书速递" : "本周热读").put("bookList", books);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("tabs".equals(request.action)) {
            JSONArray tabs = new JSONArray();
            for (String[] channel : CHANNELS) {
                tabs.put(new JSONObject().put("id", channel[0]).put("title", channel[1]).put("pageType", 0));
            }
            tabs.put(new JSONObject().put("id", "100005").put("title", "新书").put("pageType", 7).put("tabType", 1)
                    .put("pageUrl", "select/dynamic?tabId=100005").put("tabPosition", "2"));
            tabs.put(new JSONObject().put("id", "100006").put("title", "活动").put("pageType", 3)
                    .put("pageUrl", "http://" + request.headers.get("host") + "/feed/h5?tabId=100006").put("tabPosition", "2"));
            tabs.put(new JSONObject().put("id", "100007").put("title", "热门").put("pageType", 7).put("tabType", 2)
                    .put("pageUrl", "hot").put("tabPosition", "2"));
            JSONArray dots = new JSONArray();
            synchronized (store) {
                for (String[] channel : CHANNELS) {
                    Long news = store.feedChannelNews.get(channel[0]);
                    Long seen = store.feedChannelSeen.get(channel[0]);
                    if (news != null && (seen == null || seen < news)) {
                        dots.put(new JSONObject().put("id", channel[0]).put("startTime", news / 1000).put("endTime", 0));
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("feedTabs", tabs).put("reddots", dots)
                    .put("gotoTabs", new JSONArray()));
        } else if ("gift".equals(request.action)) {
            return Answer.json(new JSONObject().put("code", 0).put("available", false).put("part", 0)
                    .put("advs", new JSONArray()).put("gifts", new JSONArray()));
        } else if ("h5".equals(request.action)) {
            StringBuilder page = new StringBuilder("<html><head><title>活动</title></head><body>");
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    page.append("<p><a href=\"uniteqqgreader://nativepage/book/detail?bid=").append(book.bid).append("\">")
                            .append(book.title).append("</a></p>");
                }
            }
            return Answer.bytes("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("UTF-8"));
        } else if ("male".equals(request.action) || "female".equals(request.action) || "pub".equals(request.action)
                || "dynamic".equals(request.action)) {
            JSONObject column = column(store, request.action, 3).put("topDesc", "更多")
                    .put("qurl", "uniteqqgreader://nativepage/client/column?cId=" + request.action);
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
                    .put("ext_info", new JSONObject().put("tagreader", cards.length() + "本书"))
                    .put("data", cards)));
        } else if ("recommend/select/dislikereason".equals(request.action)) {
            synchronized (store) {
                store.feedDislikes.add(new String[]{request.params.get("bid"), request.params.get("reasons")});
            }
            return Answer.json(new JSONObject().put("code", 0));
        } else if ("recommend/select/replacebook".equals(request.action)) {
            JSONArray data = new JSONArray();
            synchronized (store) {
                java.util.List<Store.Book> books = liked();
                books.remove(store.books.get(request.longParam("bid", 0)));
                if (books.size() > 2) {
                    data.put(bookCard(books.get(2)));
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("content", new JSONObject().put("data", data)));
        } else if (request.action != null && request.action.length() > 0) {
            JSONArray cards = new JSONArray();
            synchronized (store) {
                int page = "infostream".equals(request.action) ? ++store.feedPages : 0;
                for (Store.Book book : liked()) {
                    if (cards.length() == 0 && page > 0) {
                        cards.put(new JSONObject().put("type", "GUESS_LIKE_SINGLE").put("cardId", "guess_" + book.bid + "_" + page)
                                .put("title", "猜你喜欢").put("data", new JSONArray().put(bookCard(book, page))));
                    }
                    cards.put(bookCard(book, page));
                }
                if (page > 0 && store.feedListenBooks != null) {
                    JSONArray listen = new JSONArray();
                    for (Long bid : store.feedListenBooks) {
                        Store.Book book = store.books.get(bid);
                        listen.put(new JSONObject().put("ext_info", new JSONObject().put("anchor", book.author)
                                .put("showTitle", book.title).put("desc", book.intro).put("bid", book.bid)
                                .put("allAudios", book.chapters.size())));
                    }
                    cards.put(new JSONObject().put("type", "LISTEN_BOOK").put("cardId", "listen_" + page)
                            .put("title", "听书").put("data", listen));
                }
            }
            JSONObject content = new JSONObject().put("cardlist", cards);
            if ("infostream".equals(request.action)) {
                JSONArray fixed = new JSONArray();
                for (int i = 1; i < cards.length() && fixed.length() < 3; i++) {
                    fixed.put(cards.get(i));
                }
                content.put("fixedCard", new JSONObject().put("title", "猜你喜欢").put("data", fixed));
            }
            return Answer.json(new JSONObject().put("code", 0).put("pagestamp", 0).put("content", content));
        }
        return null;
    }

    /** the store's books that the stream's dislikes leave */
    private java.util.List<Store.Book> liked() {
        java.util.List<Store.Book> books = new java.util.ArrayList<Store.Book>(store.books.values());
        for (String[] dislike : store.feedDislikes) {
            books.remove(store.books.get(Long.valueOf(dislike[0])));
        }
        return books;
    }

    private static JSONObject bookCard(Store.Book book) throws Exception {
        return bookCard(book, 0);
    }

    /** a SINGLE_BOOK card of the stream's page (0: not paged): the book's id, its ext_info with dislike reasons */
    private static JSONObject bookCard(Store.Book book, int page) throws Exception {
        return new JSONObject().put("type", "SINGLE_BOOK").put("cardId", "single_" + book.bid + (page > 0 ? "_" + page : ""))
                .put("item_id", String.valueOf(book.bid))
                .put("ext_info", new JSONObject().put("title", book.title).put("intro", book.intro)
                        .put("author", book.author).put("extinfo", book.category)
                        .put("cornermark", book.finished ? "finish" : "")
                        .put("dislikereason", new JSONArray()
                                .put(new JSONObject().put("reason_id", 1).put("reason_name", "作者:" + book.author))
                                .put(new JSONObject().put("reason_id", 2).put("reason_name", "分类:" + book.category))))
                .put("stat_params", new JSONObject().put("origin", "feed"));
    }
}
