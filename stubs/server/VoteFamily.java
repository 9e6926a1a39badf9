package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The vote panel's requests: a book's rewards (coins), recommend tickets and month tickets, which a
 * reader spends from what the store keeps for them (Store.User: coins, recommendTickets,
 * monthTickets). Registered at "/vote/", "/nativepage/popinfo/", "/api/" and "/h5/".
 * vote/vote?type=0|1|2&bid=&amount= (0 a reward of amount coins, 1 recommend tickets, 2 month tickets) ->
 *   { code: 0, author, authorThanks, authorIcon, msg, thankType, hasDouble } and the votes counted; too few
 *   coins or month tickets -> { code: -10000 }, too few recommend tickets -> { code: 101 }, amount 0 -> { code: -1 }
 * nativepage/popinfo/query?bid= -> { code, "0": reward tab, "1": recommend tab, "2": month tab } each with the
 *   book's votes and its rank among the store's books ({ num, pos, frontnum, nextnum }); the month tab's
 *   userCostInfo.available is the reader's month tickets
 * nativepage/popinfo/dialog?bid= -> { results: { fansRank: { myRank, top3Ranks }, barrages: [ per tab { isSupported,
 *   dialogs: the book's votes of that kind, newest first } ] } }
 * api/getAcctInfo -> { code, monthTicket, recommendTicket, ticket (the recommend tickets), balance }
 * /h5/monthticket, /h5/recommendticket -> a page of the store's books, each with the month (recommend) tickets it got
 * /h5/intro -> the grow level's rules (the grow level screen's link): the coins each level takes, as UserCenterFamily.level
 *   counts them, and the stars within a level, as user/gradeinfo gives them
 */
public class VoteFamily extends Family {

    /** the kinds of vote, in the panel's tab order */
    private static final String[] KINDS = {"打赏", "推荐票", "月票"};

    public VoteFamily(Store store) {
        super(store);
        accountActions("/vote/vote");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Store.User user = store.user(request.uid());
        if ("getAcctInfo".equals(request.action)) {
            synchronized (store) {
                return Answer.json(new JSONObject().put("code", 0).put("monthTicket", user.monthTickets)
                        .put("recommendTicket", user.recommendTickets).put("ticket", user.recommendTickets)
                        .put("balance", user.coins));
            }
        }
        if ("monthticket".equals(request.action) || "recommendticket".equals(request.action)) {
            int kind = "monthticket".equals(request.action) ? 2 : 1;
            StringBuilder page = new StringBuilder("<html><head><title>").append(KINDS[kind]).append("</title></head><body>");
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    page.append("<p><a href=\"uniteqqgreader://nativepage/book/detail?bid=").append(book.bid).append("\">")
                            .append(book.title).append("</a> ").append(votes(book.bid)[kind]).append(KINDS[kind]).append("</p>");
                }
            }
            return Answer.bytes("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("UTF-8"));
        }
        if ("intro".equals(request.action)) {
            StringBuilder page = new StringBuilder("<html><head><title>等级规则</title></head><body>")
                    .append("<p>每100书币升一级，一级之内每20书币多一颗星</p>");
            for (int level = 1; level <= 6; level++) {
                page.append("<p>LV").append(level).append("：").append((level - 1) * 100).append("书币</p>");
            }
            return Answer.bytes("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("UTF-8"));
        }
        long bid = request.longParam("bid", 0);
        if ("vote".equals(request.action)) {
            return Answer.json(vote(user, bid, (int) request.longParam("type", -1), (int) request.longParam("amount", 0)));
        }
        if ("query".equals(request.action)) {
            JSONObject json = new JSONObject().put("code", 0);
            JSONObject tmr = new JSONObject().put("first", true).put("second", true).put("third", true);
            JSONArray gifts = new JSONArray()
                    .put(new JSONObject().put("name", "Bookmark").put("money", "10"))
                    .put(new JSONObject().put("name", "Lamp").put("money", "50"))
                    .put(new JSONObject().put("name", "Lighthouse").put("money", "500"));
            synchronized (store) {
                json.put("0", new JSONObject().put("TMR", tmr).put("list", gifts).put("rewardMonth", votes(bid)[0])
                        .put("rBookRank", rank(bid, 0)));
                json.put("1", new JSONObject().put("TMR", tmr).put("rTicketWeek", votes(bid)[1]).put("rBookRank", rank(bid, 1)));
                json.put("2", new JSONObject().put("TMR", tmr).put("mTicketMonth", votes(bid)[2]).put("mBookRank", rank(bid, 2))
                        .put("userCostInfo", new JSONObject().put("available", user.monthTickets)).put("hasDouble", 0));
            }
            return Answer.json(json);
        }
        if ("dialog".equals(request.action)) {
            JSONArray barrages = new JSONArray();
            synchronized (store) {
                for (int kind = 0; kind < KINDS.length; kind++) {
                    JSONArray dialogs = new JSONArray();
                    for (int i = store.votes.size() - 1; i >= 0; i--) {
                        long[] v = store.votes.get(i);
                        if (v[0] == bid && v[2] == kind) {
                            dialogs.put(new JSONObject().put("id", i + 1).put("type", 0).put("count", v[3])
                                    .put("userName", store.user(v[1]).nick).put("content", v[3] + " " + KINDS[kind]));
                        }
                    }
                    barrages.put(new JSONObject().put("isSupported", true).put("dialogs", dialogs));
                }
            }
            JSONObject fansRank = new JSONObject().put("myRank", new JSONObject().put("ranking", 0))
                    .put("top3Ranks", new JSONArray());
            return Answer.json(new JSONObject().put("code", 0)
                    .put("results", new JSONObject().put("fansRank", fansRank).put("barrages", barrages)));
        }
        return null;
    }

    private JSONObject vote(Store.User user, long bid, int type, int amount) throws Exception {
        if (type < 0 || type > 2 || amount <= 0 || !store.books.containsKey(bid)) {
            return new JSONObject().put("code", -1).put("msg", "no such vote");
        }
        synchronized (store) {
            if (type == 0 && user.coins < amount || type == 2 && user.monthTickets < amount) {
                return new JSONObject().put("code", -10000);
            }
            if (type == 1 && user.recommendTickets < amount) {
                return new JSONObject().put("code", 101);
            }
            if (type == 0) {
                user.coins -= amount;
            } else if (type == 1) {
                user.recommendTickets -= amount;
            } else {
                user.monthTickets -= amount;
            }
            store.votes.add(new long[]{bid, user.uid, type, amount, System.currentTimeMillis()});
        }
        String author = store.books.get(bid).author;
        return new JSONObject().put("code", 0).put("author", author).put("authorIcon", "")
                .put("authorThanks", "Thank you for the " + KINDS[type]).put("msg", "").put("thankType", 0).put("hasDouble", 0);
    }

    /** a book's votes of each kind: coins, recommend tickets, month tickets */
    private long[] votes(long bid) {
        long[] sum = new long[3];
        for (long[] v : store.votes) {
            if (v[0] == bid) {
                sum[(int) v[2]] += v[3];
            }
        }
        return sum;
    }

    /** where a book stands among the store's books by votes of a kind: { num, pos, frontnum, nextnum } */
    private JSONObject rank(long bid, int kind) throws Exception {
        long num = votes(bid)[kind];
        long front = -1;
        long next = 0;
        int pos = 1;
        for (long other : store.books.keySet()) {
            long n = votes(other)[kind];
            if (other == bid) {
                continue;
            }
            if (n > num) {
                pos++;
                front = front < 0 ? n : Math.min(front, n);
            } else {
                next = Math.max(next, n);
            }
        }
        return new JSONObject().put("num", num).put("pos", num > 0 ? pos : 0).put("frontnum", Math.max(front, 0)).put("nextnum", next);
    }
}
