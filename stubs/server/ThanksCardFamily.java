package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /thanksCard: the thanks letters authors wrote to the requesting user, newest first, computed
 * from the store.
 * -> { code: 0, messages: [{ mid, ctime (seconds), data: { ext: { replyType: 0, awardType: 0, rank,
 *   getDay, bid, bName, authorName, userName, avatar: "", playTime: "0", reply } } }] }
 */
public class ThanksCardFamily extends Family {

    public ThanksCardFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        synchronized (store) {
            Store.User user = store.user(request.uid());
            JSONArray messages = new JSONArray();
            for (int i = user.thanksLetters.size() - 1; i >= 0; i--) {
                Store.ThanksLetter letter = user.thanksLetters.get(i);
                Store.Book book = store.books.get(letter.bid);
                JSONObject ext = new JSONObject().put("replyType", 0).put("awardType", 0).put("rank", letter.rank)
                        .put("getDay", letter.ctime).put("bid", letter.bid)
                        .put("bName", book == null ? "" : book.title)
                        .put("authorName", book == null ? "" : book.author)
                        .put("userName", user.nick).put("avatar", "").put("playTime", "0")
                        .put("reply", letter.reply);
                messages.put(new JSONObject().put("mid", letter.mid).put("ctime", letter.ctime)
                        .put("data", new JSONObject().put("ext", ext)));
            }
            return Answer.json(new JSONObject().put("code", 0).put("messages", messages));
        }
    }
}
