package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /comment/...: comments and replies on books.
 * reply?bid=&commentid=... (POST, the text in the body, as JSON { content } or plain) -> { code: 0, replyid }
 * list?bid= -> { code: 0, comments: [ { id, uid, nick, content, replyTo, time } ] }
 */
public class CommentFamily extends Family {

    public CommentFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        long bid = request.longParam("bid", -1);
        if ("reply".equals(request.action)) {
            String content = request.json().optString("content", request.body);
            if (content.length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("message", "empty reply"));
            }
            Store.Comment c = store.addComment(bid, request.uid(), content, request.longParam("commentid", 0));
            return Answer.json(new JSONObject().put("code", 0).put("message", "").put("replyid", c.id));
        } else if ("list".equals(request.action)) {
            JSONArray comments = new JSONArray();
            for (Store.Comment c : store.commentsOf(bid)) {
                comments.put(new JSONObject()
                        .put("id", c.id)
                        .put("uid", c.uid)
                        .put("nick", store.user(c.uid).nick)
                        .put("content", c.content)
                        .put("replyTo", c.replyTo)
                        .put("time", c.time));
            }
            return Answer.json(new JSONObject().put("code", 0).put("comments", comments));
        }
        return null;
    }
}
