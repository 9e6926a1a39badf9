package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /readover?bid=&bookType=: the book-end page of a book, computed from the store.
 * -> { code: 0, guessyoulike: [{ type: 3, data: [the other books of the book's category first, then
 * the rest] }], booksheetInfos: { bookSheets: [the book lists holding the book] }, commentlist: [the
 * book's comments], userinfo, readtime: 0, isScore: false, score: "0", isVip: false, monthbook: [three
 * books] }. An unknown book gets code -1.
 */
public class EndPageFamily extends Family {

    public EndPageFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        long bid = request.longParam("bid", 0);
        synchronized (store) {
            Store.Book book = store.books.get(bid);
            if (book == null && bid > 0) {
                return Answer.json(new JSONObject().put("code", -1));
            }
            JSONArray guess = new JSONArray();
            JSONArray monthBooks = new JSONArray();
            for (int sameCategory = 1; sameCategory >= 0; sameCategory--) {
                for (Store.Book other : store.books.values()) {
                    boolean same = book != null && other.category.equals(book.category);
                    if (other.bid == bid || same != (sameCategory == 1)) {
                        continue;
                    }
                    guess.put(new JSONObject().put("bid", other.bid).put("title", other.title)
                            .put("author", other.author).put("readpercent", 0).put("free", 0));
                    if (monthBooks.length() < 3) {
                        monthBooks.put(new JSONObject().put("bid", other.bid).put("title", other.title));
                    }
                }
            }
            JSONArray sheets = new JSONArray();
            for (Store.BookList list : store.bookLists.values()) {
                JSONArray bids = new JSONArray();
                boolean holds = false;
                for (long[] b : list.books) {
                    holds |= b[0] == bid;
                    bids.put(new JSONObject().put("bid", b[0]).put("type", 1));
                }
                if (holds) {
                    sheets.put(new JSONObject().put("id", String.valueOf(list.bsid)).put("sheetName", list.name)
                            .put("sheetIntro", list.intro).put("bids", bids));
                }
            }
            JSONArray comments = new JSONArray();
            for (Store.Comment c : store.commentsOf(bid)) {
                comments.put(new JSONObject().put("commentid", String.valueOf(c.id)).put("title", "")
                        .put("content", c.content).put("ctype", 0).put("user", new JSONObject()
                                .put("uid", String.valueOf(c.uid)).put("nickname", store.user(c.uid).nick)));
            }
            return Answer.json(new JSONObject().put("code", 0)
                    .put("guessyoulike", new JSONArray().put(new JSONObject().put("type", 3).put("data", guess)))
                    .put("booksheetInfos", new JSONObject().put("bookSheets", sheets))
                    .put("commentlist", comments)
                    .put("userinfo", new JSONObject().put("uin", String.valueOf(request.uid()))
                            .put("nick", store.user(request.uid()).nick))
                    .put("readtime", 0).put("isScore", false).put("score", "0")
                    .put("isVip", false).put("monthbook", monthBooks));
        }
    }
}
