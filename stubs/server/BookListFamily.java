package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /booklist/...: book lists.
 * newid -> { retCode, uuid } a fresh list id
 * collect?bsid=, uncollect?bsid= -> { code: 0, msg } the list joins or leaves the user's collection
 * delete?bsid= -> { code: 0 } the user's own list is gone; { code: -1 } for a list the user did not make
 * commit (POST { bsid, bsName, bsIntro, books: [ { bid, bookType, intro } ] }) -> { retCode, retMsg }
 * detail?bsid= -> { retCode, code: 0, bookSheetInfo: { bsid, bsName, bsIntro, maxAddBooksNum, maxEditLimit,
 * editedCount, bsStatus, booksCount, commentCount, focusedCount, focused, creatorInfo: { uin, nickName, icon },
 * books: [ { id, title, author, cover, intro, bookType, categoryNameV3 } ] } }
 */
public class BookListFamily extends Family {

    public BookListFamily(Store store) {
        super(store);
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
        } else if ("collect".equals(request.action) || "uncollect".equals(request.action)) {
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
        } else if ("detail".equals(request.action)) {
            Store.BookList list = store.bookLists.get(request.longParam("bsid", -1));
            if (list == null) {
                return Answer.error(404, "no book list " + request.param("bsid", ""));
            }
            JSONArray books = new JSONArray();
            synchronized (store) {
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
                            .put("categoryNameV3", book != null ? book.category : ""));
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
                    .put("focusedCount", 0)
                    .put("focused", 0)
                    .put("creatorInfo", new JSONObject()
                            .put("uin", list.owner)
                            .put("nickName", store.user(list.owner).nick)
                            .put("icon", ""));
            return Answer.json(ok("code", 0, "bookSheetInfo", info));
        }
        return null;
    }
}
