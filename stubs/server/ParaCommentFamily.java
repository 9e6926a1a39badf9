package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments that readers leave on a paragraph of an online chapter, kept here with the book,
 * chapter and paragraph they are on. Seeded with three on paragraph 0 of chapter 1 of book 1002.
 * paracomment/noteinfo?bid=&fromcid=&fromuuid=&count= -> { code: 0, noteCount: [{ cid, uuid, data:
 * [{ paragraphOffset, count }] }] for the chapters fromcid .. fromcid+count-1 that have comments,
 * hotnote: { nick, endCid, paragraphOffset, replyContent } (the most agreed one) }.
 * nativepage/paracomment/list?bid=&uuid=&cid=&paragraphOffset=&pagesize=&pagestamp= -> { code: 0,
 * total, hotNoteList: [those with 2 agrees or more, on the first page], notelist: [the page's
 * comments, newest first], pagestamp: the next page, or 0 }.
 * paracomment/reply (POST { repedId, repContent }) -> { code: 0, paraCmtId, authorId }: the reply is
 * kept on the replied comment's paragraph and listed with isReply 1 and whom it answers (replyedNick,
 * replayedUin); an unknown comment gets code -1.
 * paracomment/create (POST { bid, endCid, paragraphOffset, note, pub }) -> { code: 0, paraCmtId }; a private note
 * (pub 0) is counted and listed to its writer alone.
 * paracomment/fetch?bid=&pagestamp=&pagesize=&timeVersion= -> { code: 0, timeVersion: one more than
 * the count of the reader's own notes on the book, expiretime, paraCommentList: [the page of those
 * notes, oldest first], pagestamp: the next page, or 0 }.
 */
public class ParaCommentFamily extends Family {

    static class ParaNote {
        long id;
        long bid;
        int cid;
        int paragraph;
        long uid;
        String content;
        int agree;
        long time;
        /** 1 public, 0 private: the writer's alone */
        int pub = 1;
        /** the note this one replies to, or null */
        ParaNote replied;
    }

    private final List<ParaNote> notes = new ArrayList<ParaNote>();

    public ParaCommentFamily(Store store) {
        super(store);
        accountActions("/paracomment/reply", "/paracomment/create");
        // written yesterday, a minute apart
        long yesterday = System.currentTimeMillis() - 86400000L;
        add(1002, 1, 0, 10001, "Spirals everywhere once you look.", 3, yesterday);
        add(1002, 1, 0, 10002, "I counted 34 and 55.", 0, yesterday + 60000);
        add(1002, 1, 0, 10003, "Fibonacci again!", 1, yesterday + 120000);
    }

    private ParaNote add(long bid, int cid, int paragraph, long uid, String content, int agree, long time) {
        ParaNote n = new ParaNote();
        n.id = notes.size() + 1;
        n.bid = bid;
        n.cid = cid;
        n.paragraph = paragraph;
        n.uid = uid;
        n.content = content;
        n.agree = agree;
        n.time = time;
        notes.add(n);
        return n;
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        long bid = request.longParam("bid", 0);
        synchronized (notes) {
            if (request.action.equals("noteinfo")) {
                return noteInfo(bid, (int) request.longParam("fromcid", 0), (int) request.longParam("count", 1), request.uid());
            }
            if (request.action.equals("reply")) {
                JSONObject body = new JSONObject(request.body);
                for (ParaNote n : notes) {
                    if (String.valueOf(n.id).equals(body.optString("repedId"))) {
                        add(n.bid, n.cid, n.paragraph, request.uid(), body.optString("repContent"), 0, System.currentTimeMillis()).replied = n;
                        return Answer.json(new JSONObject().put("code", 0).put("paraCmtId", String.valueOf(notes.size()))
                                .put("authorId", request.uid()));
                    }
                }
                return Answer.json(new JSONObject().put("code", -1));
            }
            if (request.action.equals("create")) {
                JSONObject body = new JSONObject(request.body);
                add(body.optLong("bid"), body.optInt("endCid"), body.optInt("paragraphOffset"), request.uid(),
                        body.optString("note"), 0, System.currentTimeMillis()).pub = body.optInt("pub", 1);
                return Answer.json(new JSONObject().put("code", 0).put("paraCmtId", String.valueOf(notes.size())));
            }
            if (request.action.equals("fetch")) {
                return fetch(bid, request.uid(), (int) request.longParam("pagesize", 100), (int) request.longParam("pagestamp", 1));
            }
            if (request.action.equals("list")) {
                return list(bid, (int) request.longParam("cid", 0), (int) request.longParam("paragraphOffset", -1),
                        (int) request.longParam("pagesize", 10), (int) request.longParam("pagestamp", 1), request.uid());
            }
        }
        return Answer.json(new JSONObject().put("code", -1));
    }

    private Answer noteInfo(long bid, int fromCid, int count, long uid) throws Exception {
        JSONArray chapters = new JSONArray();
        ParaNote hot = null;
        for (int cid = fromCid; cid < fromCid + Math.max(count, 1); cid++) {
            JSONArray data = new JSONArray();
            List<Integer> paragraphs = new ArrayList<Integer>();
            for (ParaNote n : notes) {
                if (n.bid == bid && n.cid == cid && (n.pub == 1 || n.uid == uid) && !paragraphs.contains(n.paragraph)) {
                    paragraphs.add(n.paragraph);
                    data.put(new JSONObject().put("paragraphOffset", n.paragraph).put("count", on(bid, cid, n.paragraph, uid).size()));
                }
                if (n.bid == bid && n.cid == cid && n.pub == 1 && (hot == null || n.agree > hot.agree)) {
                    hot = n;
                }
            }
            if (data.length() > 0) {
                chapters.put(new JSONObject().put("cid", cid).put("uuid", 0).put("data", data));
            }
        }
        JSONObject answer = new JSONObject().put("code", 0).put("noteCount", chapters);
        if (hot != null) {
            answer.put("hotnote", new JSONObject().put("nick", store.user(hot.uid).nick).put("endCid", hot.cid)
                    .put("paragraphOffset", hot.paragraph).put("replyContent", hot.content));
        }
        return Answer.json(answer);
    }

    /** the notes on a paragraph that the user may see (the public ones and the user's own), newest first */
    private List<ParaNote> on(long bid, int cid, int paragraph, long uid) {
        List<ParaNote> found = new ArrayList<ParaNote>();
        for (ParaNote n : notes) {
            if (n.bid == bid && n.cid == cid && n.paragraph == paragraph && (n.pub == 1 || n.uid == uid)) {
                found.add(0, n);
            }
        }
        return found;
    }

    private Answer list(long bid, int cid, int paragraph, int pageSize, int pageStamp, long uid) throws Exception {
        List<ParaNote> all = on(bid, cid, paragraph, uid);
        int page = Math.max(pageStamp, 1);
        int from = (page - 1) * pageSize;
        JSONArray hots = new JSONArray();
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            ParaNote n = all.get(i);
            if (page == 1 && n.agree >= 2) {
                hots.put(json(n));
            }
            if (i >= from && i < from + pageSize) {
                list.put(json(n));
            }
        }
        return Answer.json(new JSONObject().put("code", 0).put("total", all.size()).put("hotNoteList", hots)
                .put("notelist", list).put("pagestamp", from + pageSize < all.size() ? page + 1 : 0));
    }

    private Answer fetch(long bid, long uid, int pageSize, int pageStamp) throws Exception {
        List<ParaNote> own = new ArrayList<ParaNote>();
        for (ParaNote n : notes) {
            if (n.bid == bid && n.uid == uid) {
                own.add(n);
            }
        }
        int page = Math.max(pageStamp, 1);
        int from = (page - 1) * pageSize;
        JSONArray list = new JSONArray();
        for (int i = from; i < own.size() && i < from + pageSize; i++) {
            list.put(json(own.get(i)).put("startCid", own.get(i).cid));
        }
        return Answer.json(new JSONObject().put("code", 0).put("timeVersion", own.size() + 1)
                .put("expiretime", System.currentTimeMillis() + 600000).put("paraCommentList", list)
                .put("pagestamp", from + pageSize < own.size() ? page + 1 : 0));
    }

    private JSONObject json(ParaNote n) throws Exception {
        JSONObject json = n.replied == null ? new JSONObject() : new JSONObject().put("isReply", 1)
                .put("replyedNick", store.user(n.replied.uid).nick).put("replayedUin", n.replied.uid);
        return json.put("paraCmtId", String.valueOf(n.id)).put("createTime", n.time).put("agree", n.agree)
                .put("replyContent", n.content).put("pub", n.pub).put("endCid", n.cid).put("paragraphOffset", n.paragraph)
                .put("uin", n.uid).put("nick", store.user(n.uid).nick);
    }
}
