package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /book/...: a book's intro and its chapters' text.
 * intro?bid=  -> { retCode, book: { bid, title, author, intro, category, finished, chapterCount } }
 * chapter?bid=&cid=&count=  -> { retCode, bid, chapters: [ { cid, title, content } ] } from cid on
 * (cid -1 or 0: from the first), count chapters (0 or less: one)
 */
public class BookFamily extends Family {

    public BookFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.Book book = store.books.get(request.longParam("bid", -1));
        if ("intro".equals(request.action)) {
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            return Answer.json(ok("book", bookJson(book)));
        } else if ("chapter".equals(request.action)) {
            if (book == null) {
                return Answer.error(404, "no book " + request.param("bid", ""));
            }
            int from = (int) Math.max(1, request.longParam("cid", 1));
            int count = (int) Math.max(1, request.longParam("count", 1));
            JSONArray chapters = new JSONArray();
            for (Store.Chapter c : book.chapters) {
                if (c.cid >= from && c.cid < from + count) {
                    chapters.put(new JSONObject().put("cid", c.cid).put("title", c.title).put("content", c.content));
                }
            }
            return Answer.json(ok("bid", book.bid, "chapters", chapters));
        }
        return null;
    }

    static JSONObject bookJson(Store.Book book) throws Exception {
        return new JSONObject()
                .put("bid", book.bid)
                .put("title", book.title)
                .put("author", book.author)
                .put("intro", book.intro)
                .put("category", book.category)
                .put("finished", book.finished)
                .put("chapterCount", book.chapters.size());
    }
}
