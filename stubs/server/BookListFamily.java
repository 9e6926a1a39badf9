package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /booklist/...: book lists.
 * newid -> { retCode, uuid } a fresh list id
 * collect?bsid=, uncollect?bsid= -> { code: 0, msg } the list joins or leaves the user's collection
 * deletefavorite?bsid= -> as uncollect (my collection's delete)
 * delete?bsid= -> { code: 0 } the user's own list is gone; { code: -1 } for a list the user did not make
 * report?bsid=&reportType= -> { code: 0, msg } the report is kept with the list; { code: -1 } no list
 * commit (POST { bsid, bsName, bsIntro, books: [ { bid, bookType, intro } ] }) -> { retCode, retMsg }
 * detail?bsid= -> { retCode, code: 0, bookSheetInfo: { bsid, bsName, bsIntro, maxAddBooksNum, maxEditLimit,
 * editedCount, bsStatus, booksCount, commentCount, timeIntro (the day it was made), chickens, focusedCount (the
 * readers who collected it), focused (1: the reader did), focusedCreator (the reader's follow of its maker: 0 none,
 * 1, 2 each other), isOwner (1: the reader made it), creatorInfo: { uin, nickName, icon },
 * books: [ { id, title, author, cover, intro, bookType, categoryNameV3, form: 0, categoryName, totalWordsIntro: { count
 * (the characters of its chapters), unit: "" }, finished } ] } }
 * rewardmsg?bsid= -> { code: 0, bsTitle, qurl, bookCoverInfo: [ { bid, type } x3 ], rewardInfo: { chickenCount,
 * lastRewardUsers: [] }, rewardList: [ { chickens, img, num } x3 ] } the reward dialog's data; num is the price in coins
 * reward?bsid=&reward=price -> { code: 0 } the price is taken from the user's coins and the list gets the chickens;
 * { code: -202 } when the coins don't cover it (billing answers unpaid: nothing tops the coins up); { code: -1 } no list
 */
public class BookListFamily extends Family {

    /** coins a chicken costs */
    private static final int CHICKEN_PRICE = 100;

    public BookListFamily(Store store) {
        super(store);
        accountActions("/booklist/commit", "/booklist/collect", "/booklist/uncollect", "/booklist/deletefavorite", "/booklist/reward", "/booklist/delete", "/booklist/report");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("newid".equals(request.action)) {
            return Answer.json(ok("uuid", store.newId()));
        } else if ("commit".equals(request.action)) {
            JSONObject body = request.json();
            long bsid = body.optLong("bsid", -1);
            if (bsid <= 0) {
                return Answer.json(ok().put("retCode", -2).put("retMsg", "no list id"));
            }
            synchronized (store) {
                Store.BookList list = store.bookLists.get(bsid);
                if (list == null) {
                    list = new Store.BookList();
                    list.bsid = bsid;
                    list.owner = request.uid();
                    store.bookLists.put(bsid, list);
                } else {
                    list.editedCount++;
                }
                list.updateTime = System.currentTimeMillis();
                list.name = body.optString("bsName");
                list.intro = body.optString("bsIntro");
                list.books.clear();
                list.reasons.clear();
                JSONArray books = body.optJSONArray("books");
                for (int i = 0; books != null && i < books.length(); i++) {
                    JSONObject b = books.getJSONObject(i);
                    list.books.add(new long[]{b.optLong("bid"), b.optInt("bookType")});
                    list.reasons.put(b.optLong("bid"), b.optString("intro"));
                }
            }
            return Answer.json(ok());
        } else if ("collect".equals(request.action) || "uncollect".equals(request.action)
                || "deletefavorite".equals(request.action)) {
            Long bsid = request.longParam("bsid", -1);
            if (!store.bookLists.containsKey(bsid)) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no book list"));
            }
            Store.User user = store.user(request.uid());
            synchronized (store) {
                user.collectedLists.remove(bsid);
                if ("collect".equals(request.action)) {
                    user.collectedLists.add(bsid);
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", ""));
        } else if ("rewardmsg".equals(request.action) || "reward".equals(request.action)) {
            Store.BookList list = store.bookLists.get(request.longParam("bsid", -1));
            if (list == null) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no book list"));
            }
            if ("reward".equals(request.action)) {
                int price = (int) request.longParam("reward", 0);
                Store.User user = store.user(request.uid());
                synchronized (store) {
                    if (price <= 0 || user.coins < price) {
                        return Answer.json(new JSONObject().put("code", -202).put("msg", "not enough coins"));
                    }
                    user.coins -= price;
                    list.chickens += price / CHICKEN_PRICE;
                }
                return Answer.json(new JSONObject().put("code", 0));
            }
            JSONArray covers = new JSONArray();
            for (int i = 0; i < 3; i++) {
                long[] b = list.books.get(Math.min(i, list.books.size() - 1));
                covers.put(new JSONObject().put("bid", b[0]).put("type", b[1]));
            }
            JSONArray items = new JSONArray();
            for (int chickens : new int[]{10, 100, 233}) {
                items.put(new JSONObject().put("chickens", chickens).put("img", "").put("num", chickens * CHICKEN_PRICE));
            }
            return Answer.json(new JSONObject().put("code", 0).put("bsTitle", list.name)
                    .put("qurl", "uniteqqgreader://nativepage/booklist/detail?bid=" + list.bsid).put("bookCoverInfo", covers)
                    .put("rewardInfo", new JSONObject().put("chickenCount", list.chickens).put("lastRewardUsers", new JSONArray()))
                    .put("rewardList", items));
        } else if ("delete".equals(request.action)) {
            long bsid = request.longParam("bsid", -1);
            synchronized (store) {
                Store.BookList list = store.bookLists.get(bsid);
                if (list == null || list.owner != request.uid()) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "not your book list"));
                }
                store.bookLists.remove(bsid);
            }
            return Answer.json(new JSONObject().put("code", 0));
        } else if ("report".equals(request.action)) {
            Store.BookList list = store.bookLists.get(request.longParam("bsid", -1));
            if (list == null) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no book list"));
            }
            synchronized (store) {
                list.reports.add(new long[]{request.uid(), request.longParam("reportType", 0)});
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "举报成功"));
        } else if ("detail".equals(request.action)) {
            Store.BookList list = store.bookLists.get(request.longParam("bsid", -1));
            if (list == null) {
                return Answer.error(404, "no book list " + request.param("bsid", ""));
            }
            JSONArray books = new JSONArray();
            Store.User reader = store.user(request.uid());
            int focusedCount = 0;
            synchronized (store) {
                for (Store.User user : store.users.values()) {
                    focusedCount += user.collectedLists.contains(list.bsid) ? 1 : 0;
                }
                for (long[] b : list.books) {
                    Store.Book book = store.books.get(b[0]);
                    Store.Comic comic = b[1] == 3 ? store.comics.get(b[0]) : null;
                    books.put(new JSONObject()
                            .put("id", b[0])
                            .put("bookType", b[1])
                            .put("title", book != null ? book.title : comic != null ? comic.title : "")
                            .put("author", book != null ? book.author : comic != null ? comic.author : "")
                            .put("cover", "")
                            .put("intro", list.reasons.get(b[0]))
                            .put("categoryNameV3", book != null ? book.category : "")
                            // a book (type 1) of form 0: its category, words and whether it is finished
                            .put("form", 0)
                            .put("categoryName", book != null ? book.category : "")
                            .put("totalWordsIntro", new JSONObject().put("count", words(book)).put("unit", ""))
                            .put("finished", book != null && book.finished ? 1 : 0));
                }
            }
            JSONObject info = new JSONObject()
                    .put("bsid", list.bsid)
                    .put("bsName", list.name)
                    .put("bsIntro", list.intro)
                    .put("maxAddBooksNum", 50)
                    .put("maxEditLimit", 10)
                    .put("editedCount", list.editedCount)
                    .put("books", books)
                    // what the detail screen's cards read besides the books
                    .put("bsStatus", 1)
                    .put("booksCount", books.length())
                    .put("commentCount", 0)
                    .put("timeIntro", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(list.createTime)))
                    .put("chickens", list.chickens)
                    .put("focusedCount", focusedCount)
                    .put("focused", reader.collectedLists.contains(list.bsid) ? 1 : 0)
                    .put("focusedCreator", FollowFamily.status(reader, store.user(list.owner)))
                    .put("isOwner", list.owner == reader.uid ? 1 : 0)
                    .put("creatorInfo", new JSONObject()
                            .put("uin", list.owner)
                            .put("nickName", store.user(list.owner).nick)
                            .put("icon", ""));
            return Answer.json(ok("code", 0, "bookSheetInfo", info));
        }
        return null;
    }

    /** the characters of a book's chapters */
    private static int words(Store.Book book) {
        int words = 0;
        for (int i = 0; book != null && i < book.chapters.size(); i++) {
            words += book.chapters.get(i).content.length();
        }
        return words;
    }
}
