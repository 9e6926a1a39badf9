package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /nativepage/...: the server-built native pages, each computed from the store. The action is the
 * page name; "pagestamp" asks for a later page of a paging page, and each answer names the stamp of
 * the page after it (0 when it is the last).
 * page_name_month_area_second_topic[?pagestamp=] -> { expireTime, pagestamp, topicList: [ { id, title, intro, image, url } ] }
 * one topic per book list, PAGE_SIZE a page
 * montharea?prefer= -> { code: 0, vipType: 0, dataList: [ { templateType: 1, cid, title, bookList: [ the
 * channel's books: bid, title, author, intro, categoryName, finished ] } ] } the month area of a channel
 * (1 boy, 2 girl, 3 publish): one column of the books of that channel; the channel counts as seen now; after it,
 * when vipZoneTabs holds tabs, the VIP zone { templateType: 5, title, dataList: [ { subType, title, bottomDesc,
 * bookList: the channel's books } ] }
 * audiozonemorebook?actionId= -> { lbookList: [ the books of the list (a book list's id): bid, title, author, intro,
 * categoryName, episodeCount (its chapters) ] } (the audio zone's list); 404 for an unknown list
 * listentopicads -> { ads: { bsid: { adList: [ { title, intro, imageUrl, qurl } ] } } } the listen topic ads, one for
 * each book list of the store (its name and intro), opening the list
 * discountbooklist -> { bookList: [ the store's books: bid, title, author, intro, originalPrice, discountPrice ] }
 * (10 a chapter, half off); realtimediscount -> { expireTime } (its list comes from the page's opener)
 * community/chosen?pushTime= -> { issueList: [ { title, intro, qurl } ] } the most agreed comments of all clubs, the
 * book's title over each, opening its club
 * pn_thirdpage?actionId= -> { expireTime, pagestamp: 0, columnInfo: { name }, bookList } the whole list of a feed
 * channel's column (FeedFamily.column); 404 for another column
 * pn_bookdetailpage?bid= -> { title, chapter: { type, content: the latest chapter's title, introinfo: { intro } } } a
 * book's detail; 404 for an unknown book
 * surrounding?bid= -> { dynamicInfo: [ { id, title, intro, qurl } ] } what is made around a book: the book
 * lists it is in, then the readers' comments on it
 */
public class NativePageFamily extends Family {

    static final int PAGE_SIZE = 2;

    /** the month area's VIP zone tabs, each { subType, title, bottomDesc }: none (no zone) unless a test sets them */
    public static final List<String[]> vipZoneTabs = new java.util.concurrent.CopyOnWriteArrayList<String[]>();

    public NativePageFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("page_name_month_area_second_topic".equals(request.action)) {
            List<Store.BookList> lists;
            synchronized (store) {
                lists = new ArrayList<Store.BookList>(store.bookLists.values());
            }
            int page = (int) Math.max(1, request.longParam("pagestamp", 1));
            int from = (page - 1) * PAGE_SIZE;
            JSONArray topics = new JSONArray();
            for (int i = from; i < lists.size() && i < from + PAGE_SIZE; i++) {
                Store.BookList list = lists.get(i);
                topics.put(new JSONObject()
                        .put("id", list.bsid)
                        .put("title", list.name)
                        .put("intro", list.intro)
                        .put("image", "")
                        .put("url", "http://" + request.headers.get("host") + "/h5/topic?tid=" + list.bsid));
            }
            int next = from + PAGE_SIZE < lists.size() ? page + 1 : 0;
            return Answer.json(ok("expireTime", 0, "pagestamp", next, "topicList", topics));
        }
        if ("pn_thirdpage".equals(request.action)) {
            JSONObject column = FeedFamily.column(store, request.param("actionId", ""), 0);
            if (column == null) {
                return Answer.error(404, "no column " + request.param("actionId", ""));
            }
            return Answer.json(ok("expireTime", 0, "pagestamp", 0, "columnInfo", new JSONObject().put("name",
                    column.getString("title")), "bookList", column.getJSONArray("bookList")));
        }
        if ("montharea".equals(request.action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                // the channel's tab 100002-4 is seen now: feed/tabs drops its red dot
                store.feedChannelSeen.put(String.valueOf(100001 + request.longParam("prefer", 0)), System.currentTimeMillis());
                for (Store.Book book : store.booksOf((int) request.longParam("prefer", 0))) {
                    books.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author)
                            .put("intro", book.intro).put("categoryName", book.category).put("finished", book.finished ? 1 : 0));
                }
            }
            JSONObject column = new JSONObject().put("templateType", 1).put("cid", "month_" + request.param("prefer", "0"))
                    .put("title", "包月精选").put("bookList", books);
            JSONArray tabs = new JSONArray();
            for (String[] tab : vipZoneTabs) {
                tabs.put(new JSONObject().put("subType", Integer.parseInt(tab[0])).put("title", tab[1]).put("bottomDesc", tab[2])
                        .put("bookList", books));
            }
            JSONArray cards = new JSONArray().put(column);
            if (tabs.length() > 0) {
                cards.put(new JSONObject().put("templateType", 5).put("title", "包月专区").put("dataList", tabs));
            }
            return Answer.json(ok("code", 0, "vipType", 0, "dataList", cards));
        }
        if ("audiozonemorebook".equals(request.action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                Store.BookList list = store.bookLists.get(request.longParam("actionId", 0));
                if (list == null) {
                    return Answer.error(404, "no list " + request.param("actionId", ""));
                }
                for (long[] entry : list.books) {
                    Store.Book book = store.books.get(entry[0]);
                    if (book == null) {
                        continue;
                    }
                    books.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author)
                            .put("intro", book.intro).put("categoryName", book.category).put("episodeCount", book.chapters.size()));
                }
            }
            return Answer.json(ok("expireTime", 0, "lbookList", books));
        }
        if ("listentopicads".equals(request.action)) {
            JSONObject ads = new JSONObject();
            synchronized (store) {
                for (Store.BookList list : store.bookLists.values()) {
                    ads.put(String.valueOf(list.bsid), new JSONObject().put("adList", new JSONArray().put(new JSONObject()
                            .put("title", list.name).put("intro", list.intro).put("imageUrl", "")
                            .put("qurl", "uniteqqgreader://nativepage/booklist/detail?bid=" + list.bsid))));
                }
            }
            return Answer.json(ok("expireTime", 0, "ads", ads));
        }
        if ("discountbooklist".equals(request.action)) {
            JSONArray books = new JSONArray();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    int price = book.chapters.size() * 10;
                    books.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author)
                            .put("intro", book.intro).put("originalPrice", price + "书币").put("discountPrice", price / 2 + "书币"));
                }
            }
            return Answer.json(ok("expireTime", 0, "pagestamp", 0, "bookList", books));
        }
        if ("realtimediscount".equals(request.action)) {
            return Answer.json(ok("expireTime", 0, "pagestamp", 0));
        }
        if ("community/chosen".equals(request.action)) {
            List<Store.Comment> comments;
            synchronized (store) {
                comments = new ArrayList<Store.Comment>(store.comments);
            }
            JSONArray issues = new JSONArray();
            for (Store.Comment c : comments) {
                Store.Book book = store.books.get(c.bid);
                if (c.replyTo == 0 && book != null) {
                    issues.put(new JSONObject().put("title", book.title).put("intro", c.content)
                            .put("qurl", "uniteqqgreader://nativepage/fansclub/main?bid=" + c.bid));
                }
            }
            return Answer.json(ok("expireTime", 0, "pagestamp", 0, "issueList", issues));
        }
        if ("pn_bookdetailpage".equals(request.action)) {
            Store.Book book;
            synchronized (store) {
                book = store.books.get(request.longParam("bid", 0));
            }
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            // type 0: the book's latest chapter; 2: a book with no chapter to read here
            int count = book.chapters.size();
            JSONObject chapter = new JSONObject().put("type", count > 0 ? 0 : 2)
                    .put("content", count > 0 ? book.chapters.get(count - 1).title : "")
                    .put("introinfo", new JSONObject().put("intro", book.intro));
            return Answer.json(ok("pagestamp", 0, "title", book.title, "chapter", chapter));
        }
        if ("surrounding".equals(request.action)) {
            long bid = request.longParam("bid", 0);
            JSONArray items = new JSONArray();
            synchronized (store) {
                for (Store.BookList list : store.bookLists.values()) {
                    for (long[] book : list.books) {
                        if (book[0] == bid) {
                            items.put(new JSONObject().put("id", "list" + list.bsid).put("title", list.name).put("intro", list.intro)
                                    .put("qurl", "uniteqqgreader://nativepage/booklist/detail?bid=" + list.bsid));
                        }
                    }
                }
            }
            for (Store.Comment comment : store.commentsOf(bid)) {
                items.put(new JSONObject().put("id", "comment" + comment.id).put("title", store.user(comment.uid).nick)
                        .put("intro", comment.content));
            }
            return Answer.json(ok("expireTime", 0, "pagestamp", 0, "dynamicInfo", items));
        }
        return null;
    }
}
