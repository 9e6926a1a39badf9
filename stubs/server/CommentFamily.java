package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * /comment/...: comments and replies on books.
 * reply?bid=&commentid=&replytype=&replyid=... (POST, the text in the body, as JSON { content } or plain) -> { code: 0,
 *   replyid, reply: { replyid, commentid, content } }; with replytype 1 it answers the reply replyid
 * list?bid= -> { code: 0, comments: [ { id, uid, nick, content, replyTo, time } ] }
 * danmaku?bid= -> { code: 0, comment: [ { content } ] } the book's comments, to fly over the page
 * report?bid=&commentid=&replyid=&ctype=&reporttype=&desc= -> { code: 0, msg } and the report is kept
 * uploadpic?topicId= (multipart, one file per picture) -> { code: 0, imgurls: [ { url } ] }; pic/ID gives one back
 */
public class CommentFamily extends Family {

    public CommentFamily(Store store) {
        super(store);
        accountActions("/comment/reply", "/comment/report");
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
            if (request.longParam("replytype", 0) == 1) {
                for (Store.Comment other : store.commentsOf(bid)) {
                    if (other.id == request.longParam("replyid", -1)) {
                        c.replied = other;
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("message", "").put("replyid", c.id)
                    .put("reply", new JSONObject().put("replyid", c.id).put("commentid", String.valueOf(c.replyTo)).put("content", content)));
        } else if ("danmaku".equals(request.action)) {
            JSONArray comments = new JSONArray();
            for (Store.Comment c : store.commentsOf(bid)) {
                comments.put(new JSONObject().put("content", c.content));
            }
            return Answer.json(new JSONObject().put("code", 0).put("comment", comments));
        } else if ("report".equals(request.action)) {
            synchronized (store) {
                store.reports.add(new String[]{request.param("bid", ""), request.param("commentid", ""),
                        request.param("replyid", ""), request.param("reporttype", ""), request.param("desc", ""),
                        String.valueOf(request.uid())});
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "举报成功"));
        } else if ("uploadpic".equals(request.action)) {
            JSONArray urls = new JSONArray();
            for (byte[] picture : filesOf(request)) {
                long id = store.newId();
                synchronized (store) {
                    store.pictures.put(id, picture);
                }
                urls.put(new JSONObject().put("url", "http://" + request.headers.get("host") + "/comment/pic/" + id));
            }
            if (urls.length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no picture"));
            }
            return Answer.json(new JSONObject().put("code", 0).put("imgurls", urls));
        } else if (request.action.startsWith("pic/")) {
            byte[] picture = store.pictures.get(Long.parseLong(request.action.substring(4)));
            return picture == null ? null : Answer.bytes("image/jpeg", picture);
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

    /**
     * The contents of the file parts of a multipart/form-data body, in order.
     */
    private static List<byte[]> filesOf(Request request) throws Exception {
        List<byte[]> files = new ArrayList<byte[]>();
        String type = request.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return files;
        }
        String body = new String(request.bytes, "ISO-8859-1");
        String[] parts = body.split(Pattern.quote("--" + type.substring(at + 9)));
        for (String part : parts) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0 && part.substring(0, headEnd).contains("filename=")) {
                files.add(part.substring(headEnd + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return files;
    }
}
