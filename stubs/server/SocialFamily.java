package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community's requests, under several path prefixes (each registered with this family):
 * comment/bookcomments?bid=&tab=0|1|2&book=1 -> a book's club: { code, book (signStatus 1: the user may sign in today,
 *   0: signed in), cardlist, commentlist } (tab 0 newest
 *   first, tab 1 most agreed first, tab 2 the fans: fansrank { ranktype 0, fansRank (the user's place), more, list: [ { uid,
 *   nickname, fansCount } ] } the club's fans by their fans value of the week, as nativepage/fansclub/rank ranks them)
 * comment/add?bid=&ctype= (POST, the comment box's JSON: content, title, signal, imgurls) -> { code, signal, comment }
 * fandom/giftList?bid= -> a club's gifts by kind, { code, monthStatus (0: no monthly member), fansValue (the fans value
 *   the user has left in the club: what fansGains gave, less the prices of the gifts exchanged), helpqurl, gifts:
 *   { pasterList, propList, nickList, feedBackList }, expireTime (now) }, each gift with the user's status: 0 to exchange, 1 exchanged, 2 in use
 * fandom/giftDetail?giftId=&bid= -> { code, monthStatus, fandomGiftVo: the gift } (code -1: no such gift)
 * fandom/exchangeGift?giftId=&bid= -> { code } 0: exchanged, the price taken from the fans value; -20: too little fans
 *   value; -1: no such gift or already exchanged; a guest is refused. fandom/useGift -> { code } 0: the exchanged gift is in use
 *   (another of its kind in use is put back), -1: not exchanged
 * fandomTask/sign?bid= -> { code, action, fansValue, duration, intro, dayRank (the user's place among the book's sign-ins
 *   today), dayInfo: [ { fansValue, intro } ] yesterday's (0: missed), today's and tomorrow's } once a day a user and book, else code -1
 * nativepage/comment/indexforcommonzone?bid= and nativepage/comment/list?sort=2&bid= -> an official club's feed and
 *   hot tabs: { bookforommonzone, cardlist, commentlist } (newest first, most agreed first)
 * fansclub/todaystatus?bid= -> { code, dailyTaskCount, dailyTaskFinishedCount, activityTaskIcon }
 * nativepage/famousauthor/say -> the columns of the author Q&A (firstPage: order and data)
 * nativepage/famousauthor/saylist?ids=&pageStamp= -> { pageStamp, secondPage: { qaList } } (the questions of ids, or all)
 * nativepage/aqa/agree?questionId=&authorId= -> { code, msg } (a user agrees once)
 * nativepage/aqa/reward/info?questionId= -> { code, data: { userCount (the readers who rewarded it), url, users, coins } }
 * nativepage/aqa/reward/pay?questionId=&rewardId=&authorId= -> { code: 0, msg } the reward's price is taken from the
 *   reader's coins; { code: -2, msg } when they don't cover it
 * question/quiz (POST { authorId, questionDescription, price, bid }) -> { code, msg }; the question is kept
 * nativepage/aqa/user?uid=&type=0|1 -> { pagestamp, qaList } the questions the user asked (0) or heard (1)
 * question/audio/ID -> the answer's audio (the user has heard it then)
 * chapterParaComment/queryIndex?chapterUuid=&index=&next= -> the replies of a chapter by floor: next < 0 the floors
 *   from index down, next > 0 from index up, |next| of them: { replycount, hotreplycount, cardlist, replylist,
 *   hotreplylist (the most agreed, on the first page) }, with authortalk=1 an (empty) authortalk block after the
 *   replylist; queryHotIndex -> the agreed ones, most agreed first
 * chapterParaComment/addCommentNote?bid=&chapterUuid=&signal=&replytype=&replyid= (POST { content }) -> { code, signal, reply };
 *   with replytype 1 it answers the reply replyid, and is listed with replyflag 1, repliednick and replieduid
 * column/reply?bid=PKID&signal=&replytype=&replyid= (POST { content }) -> { code, signal, reply } a reply to a PK card, kept as a chapter's are;
 *   nativepage/comment/replistByIndex?bid=PKID&index=&next= -> its replies by floor, as queryIndex gives a chapter's
 * comment/agreereply?replyid= -> { code: 0 } the first time a user agrees with a chapter's, a PK's or a comment's reply, else { code: -1 }; comment/agree?commentid=
 *   the same for a book's comment, whose agree is the count of its readers who agreed
 * nativepage/comment/square?cursor=&pageposition= -> the comment square's feed, 10 comments of all books a page,
 *   newest first: { cursor (the next, -1 at the end), pageposition ("-1,-1,-1" at the end), streamList: [ { style,
 *   data } ] } (style 2 the entrances and 6 the most commented books on the first page, bookType 1: a book's cover,
 *   4 a comment)
 * nativepage/comment/actrank?prefer2=&type=week|month|total -> the clubs ranked by their comments of the last 7 or 30
 *   days or of all time: { cid, activitylist: [ { rank, bid, title, author, granding, ctype } ] }
 * comment/discoveryzone (POST { bookInfos: [ { bids: "1,2", type } ] }) -> { code, zonelist: [ { bid, commentcount,
 *   progress, signStatus } ] } the clubs of the shelf's books (signStatus 1: not signed in today, 0: signed in)
 * nativepage/topic/select -> { aggtopiclist: [ { id, aggtopicName } ] } the topics, newest first;
 *   nativepage/topic/introlist?bid= -> { topics: [ { id, name, instruction, fans, discussNum } ] } with the posts of each
 * nativepage/topic/detail?topicId= -> { code (-1: no such topic), topic: { id, name, instruction, discussNum }, comments }
 *   the comments posted into the topic (comment/add?bid=TOPICID), newest first
 * nativepage/comment/replistByIndex?bid=&commentid=&index=&next=&gid= -> a comment with its replies (comment/reply
 *   posts them), oldest first from floor index on (the comment is floor 1), next of them: { code (-1: no such comment), replycount, commentuid,
 *   comment (with newsGift, the world news gift gid, when gid is given), replylist (a reply to a reply with replyflag 1,
 *   repliednick, replieduid and originReply: its content), cardlist }
 * nativepage/fansclub/task?bid= -> { expireTime (now), daytask: { intro, tasklist } } a club's daily tasks: the sign-in (done once
 *   signed in today) and a month ticket (done once the user voted one for the book)
 * nativepage/fansclub/rank?bid=&rt=0|1|2 -> { pagestamp, expireTime (now), page: { myRecord, record: [ { uid, nick, num,
 *   ranking } ] } } a book's fans by their fans value of the week, month or all time (see fansGains)
 * nativepage/fansclub/record/acquire|consume?bid= -> { medalList: [ { name, fansValue, time } ] } the fans value the
 *   user earned in the club, newest first (see fansGains), or spent on gifts
 * message/list -> { messages: [ { mid, ctime, data: { bname, context, reply, uin, qurl, sender } } ] } the replies
 *   others wrote to the user's comments, newest first (the message centre); no sender title (fans level, author flag)
 *   for a sender whose interactions no one may see (priStatus 1)
 * Questions, their answers, agrees, sign-ins and asked questions live here, next to the store.
 */
public class SocialFamily extends Family {

    /** the coins of each reward of an answer (rewardId 1, 2, 3) */
    private static final int[] REWARD_PRICES = {10, 50, 100};

    /** a question to an author with its answer */
    public static class Question {
        public String id;
        public long authorId;
        public String content;
        public int price;
        public long bookId;
        public String answer;
        public long listenCount;
        public long askerUid;
        public final Set<Long> heardBy = new LinkedHashSet<Long>();
        public final Set<Long> agreedBy = new LinkedHashSet<Long>();
        /** the readers who rewarded the answer */
        public final List<Long> rewardedBy = new ArrayList<Long>();
    }

    public static class Author {
        public long id;
        public String name;
        public String intro;
    }

    public final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    public final Map<Long, Author> authors = new LinkedHashMap<Long, Author>();
    /** sign-ins: "uid/bid/day" */
    public final Set<String> signIns = new LinkedHashSet<String>();
    /** the comment box's posts: bid -> the JSON bodies */
    public final Map<Long, List<JSONObject>> posts = new LinkedHashMap<Long, List<JSONObject>>();
    public final List<JSONObject> askedQuestions = new ArrayList<JSONObject>();

    /** a reply to a chapter, on its floor */
    public static class ChapterReply {
        public long id;
        public long bid;
        public long chapterUuid;
        public long uid;
        public String content;
        public long time;
        public int floor;
        public final Set<Long> agreedBy = new LinkedHashSet<Long>();
        /** the reply this one answers (replytype 1, replyid), or null */
        public ChapterReply replied;
    }

    /** a club's gifts: name, kind (0 sticker, 1 prop, 2 nickname, 3 receipt) and price in fans value */
    private static final Object[][] GIFTS = {{"Lighthouse sticker", 0, 10}, {"Storm lantern", 1, 30},
            {"Keeper of the light", 2, 50}};
    private static final String[] GIFT_KINDS = {"A sticker for your comments", "A prop for the club", "A nickname in the club",
            "A receipt"};
    /** the gift's type as the detail shows it, by kind: 1 a sticker, 2 a nickname, 0 a picture */
    private static final int[] GIFT_TYPES = {1, 0, 2, 0};

    /** the gifts users exchanged: "uid/bid/gift index" -> 1 exchanged, 2 in use */
    private final Map<String, Integer> giftStates = new LinkedHashMap<String, Integer>();
    /** when each was exchanged, oldest first */
    private final Map<String, Long> giftTimes = new LinkedHashMap<String, Long>();

    /** the thread of each PK card's replies (its id -> the chapterUuid they are kept under) */
    private final Map<String, Long> pkThreads = new LinkedHashMap<String, Long>();

    /** the topics: id -> name, oldest first */
    public final Map<Long, String> topics = new LinkedHashMap<Long, String>();

    /** the chapter replies, oldest first */
    public final List<ChapterReply> chapterReplies = new ArrayList<ChapterReply>();

    private final ThreadLocal<String> context = new ThreadLocal<String>();

    public SocialFamily(Store store) {
        super(store);
        accountActions("/chapterParaComment/addCommentNote", "/comment/agreereply", "/comment/agree", "/comment/add", "/fandomTask/sign", "/nativepage/aqa/agree", "/nativepage/aqa/reward/pay", "/question/quiz",
                "/fandom/exchangeGift", "/fandom/useGift", "/column/reply");
        addAuthor(3001, "Wen Lu", "");
        addAuthor(3002, "Mo Qing", "");
        addQuestion("q1", 3001, "How did the story begin?", 0, 1001, "It began with a dream.");
        questions.get("q1").askerUid = 10001;
        topics.put(701L, "Favourite villain");
        topics.put(702L, "Rainy day reads");
        addChapterReply(1001, 5001, 10002, "The storm scene gave me chills.").agreedBy.add(10003L);
        addChapterReply(1001, 5001, 10003, "I did not expect the gardener to return.");
        addChapterReply(1001, 5001, 10004, "Waiting for the next chapter!");
        addQuestion("q2", 3001, "Who is your favourite character?", 1, 1001, "The old gardener.");
        addQuestion("q3", 3002, "Will there be a sequel?", 0, 1001, "Yes, next spring.");
        addQuestion("q4", 3002, "Where do you write?", 0, 1001, "At a window over the river.");
    }

    private void addAuthor(long id, String name, String intro) {
        Author a = new Author();
        a.id = id;
        a.name = name;
        a.intro = intro;
        authors.put(id, a);
    }

    private synchronized ChapterReply addChapterReply(long bid, long chapterUuid, long uid, String content) {
        ChapterReply r = new ChapterReply();
        r.id = store.newId();
        r.bid = bid;
        r.chapterUuid = chapterUuid;
        r.uid = uid;
        r.content = content;
        r.time = System.currentTimeMillis();
        for (ChapterReply other : chapterReplies) {
            if (other.chapterUuid == chapterUuid) {
                r.floor = Math.max(r.floor, other.floor);
            }
        }
        r.floor++;
        chapterReplies.add(r);
        return r;
    }

    /** a PK card's comment block: { replyCnt, replyList: its three newest replies, newest first, each with commentid: its
     *  id, which its agree sends as comment/agreereply's replyid, and publishtime: its day and time as shown } */
    public synchronized JSONObject pkComment(String pk, long uid) throws Exception {
        JSONArray list = new JSONArray();
        int count = 0;
        for (int i = chapterReplies.size() - 1; i >= 0; i--) {
            ChapterReply r = chapterReplies.get(i);
            if (r.chapterUuid == pkThread(pk) && count++ < 3) {
                list.put(chapterReply(r, uid).put("commentid", String.valueOf(r.id))
                        .put("publishtime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(r.time))));
            }
        }
        return new JSONObject().put("replyCnt", count).put("replyList", list);
    }

    private synchronized long pkThread(String pk) {
        if (!pkThreads.containsKey(pk)) {
            pkThreads.put(pk, store.newId());
        }
        return pkThreads.get(pk);
    }

    private JSONObject chapterReply(ChapterReply r, long uid) throws Exception {
        Store.User u = store.user(r.uid);
        JSONObject json = new JSONObject().put("replyid", String.valueOf(r.id)).put("bid", r.bid).put("content", r.content)
                .put("createtime", r.time).put("floor", r.floor).put("unionType", 0).put("agree", r.agreedBy.size())
                .put("agreestatus", r.agreedBy.contains(uid) ? 0 : -1)
                .put("user", new JSONObject().put("uid", String.valueOf(r.uid)).put("nickname", u.nick).put("icon", ""));
        if (r.replied != null) {
            json.put("replyflag", 1).put("repliednick", store.user(r.replied.uid).nick).put("replieduid", String.valueOf(r.replied.uid));
        }
        return json;
    }

    /** a chapter's (or a PK's) replies (hot: the agreed ones only), a page of them by floor, under titles of the word */
    private synchronized JSONObject chapterReplies(Request request, long chapterUuid, boolean hot, String word) throws Exception {
        long index = request.longParam("index", Integer.MAX_VALUE - 10000);
        long next = request.longParam("next", -20);
        List<ChapterReply> all = new ArrayList<ChapterReply>();
        List<ChapterReply> agreed = new ArrayList<ChapterReply>();
        for (ChapterReply r : chapterReplies) {
            if (r.chapterUuid == chapterUuid) {
                all.add(r);
                if (r.agreedBy.size() > 0) {
                    agreed.add(r);
                }
            }
        }
        Collections.sort(agreed, new Comparator<ChapterReply>() {
            public int compare(ChapterReply a, ChapterReply b) {
                return a.agreedBy.size() != b.agreedBy.size() ? b.agreedBy.size() - a.agreedBy.size() : b.floor - a.floor;
            }
        });
        List<ChapterReply> page = new ArrayList<ChapterReply>();
        List<ChapterReply> from = hot ? agreed : all;
        if (!hot && next < 0) {
            from = new ArrayList<ChapterReply>(all);
            Collections.reverse(from);
        }
        for (ChapterReply r : from) {
            if (page.size() < Math.abs(next) && (hot || (next < 0 ? r.floor <= index : r.floor >= index))) {
                page.add(r);
            }
        }
        JSONArray list = new JSONArray();
        for (ChapterReply r : page) {
            list.put(chapterReply(r, request.uid()));
        }
        JSONObject json = new JSONObject().put("code", 0).put("expireTime", 0).put("pagestamp", 0)
                .put("replycount", all.size()).put("hotreplycount", agreed.size());
        JSONArray cardlist = new JSONArray();
        if (hot) {
            cardlist.put(new JSONObject().put("type", "hotreplylist"));
            return json.put("cardlist", cardlist).put("hotreplylist", list);
        }
        if (index >= Integer.MAX_VALUE - 10000 && agreed.size() > 0) {
            JSONArray hotList = new JSONArray();
            for (int i = 0; i < agreed.size() && i < 5; i++) {
                hotList.put(chapterReply(agreed.get(i), request.uid()));
            }
            cardlist.put(new JSONObject().put("type", "hotreplylist").put("title", "热门" + word));
            json.put("hotreplylist", hotList);
        }
        cardlist.put(new JSONObject().put("type", "replylist").put("title", "全部" + word));
        if ("1".equals(request.param("authortalk", ""))) {
            cardlist.put(new JSONObject().put("type", "authortalk"));
        }
        return json.put("cardlist", cardlist).put("replylist", list);
    }

    private void addQuestion(String id, long authorId, String content, int price, long bookId, String answer) {
        Question q = new Question();
        q.id = id;
        q.authorId = authorId;
        q.content = content;
        q.price = price;
        q.bookId = bookId;
        q.answer = answer;
        questions.put(id, q);
    }

    /** the replies others wrote to the user's comments, newest first, as the message centre's messages */
    private JSONObject messages(long uid) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (int i = store.comments.size() - 1; i >= 0; i--) {
                Store.Comment reply = store.comments.get(i);
                Store.Comment mine = null;
                for (Store.Comment c : store.comments) {
                    if (reply.replyTo != 0 && c.id == reply.replyTo && c.uid == uid && reply.uid != uid) {
                        mine = c;
                    }
                }
                if (mine == null) {
                    continue;
                }
                Store.Book book = store.books.get(mine.bid);
                JSONObject sender = new JSONObject().put("userid", String.valueOf(reply.uid))
                        .put("nickname", store.user(reply.uid).nick).put("icon", "").put("title", store.user(reply.uid).priStatus == 0 ? "0,0" : null);
                list.put(new JSONObject().put("mid", reply.id).put("ctime", reply.time).put("data", new JSONObject()
                        .put("bname", book != null ? book.title : "").put("context", mine.content).put("reply", reply.content)
                        .put("uin", reply.uid).put("qurl", "uniteqqgreader://nativepage/fansclub/main?bid=" + mine.bid)
                        .put("sender", sender)));
            }
        }
        return new JSONObject().put("code", 0).put("messages", list);
    }

    private static JSONObject fansTask(long id, String actionType, String name, String intro, String button, int finished, int fans) throws Exception {
        return new JSONObject().put("taskId", id).put("finishCount", finished).put("totalCount", 1).put("fansNumber", fans)
                .put("taskIntro", new JSONObject().put("taskName", name).put("taskIntro", intro).put("buttonName", button)
                        .put("actionType", actionType));
    }

    /**
     * What fans value the users earned in a book since a time, newest first: { uid, time, value, what }; 10 a sign-in
     * or a comment, 20 a month ticket, 5 a recommend ticket and 1 a coin rewarded.
     */
    private List<Object[]> fansGains(long bid, long since) {
        List<Object[]> gains = new ArrayList<Object[]>();
        synchronized (this) {
            for (String signIn : signIns) {
                String[] parts = signIn.split("/");
                long day = Long.parseLong(parts[2]) * 86400000L;
                if (Long.parseLong(parts[1]) == bid && day >= since - 86400000L) {
                    gains.add(new Object[]{Long.parseLong(parts[0]), day, 10L, "签到"});
                }
            }
        }
        synchronized (store) {
            for (Store.Comment c : store.comments) {
                if (c.bid == bid && c.time >= since) {
                    gains.add(new Object[]{c.uid, c.time, 10L, "评论"});
                }
            }
            for (long[] vote : store.votes) {
                if (vote[0] == bid && vote[4] >= since) {
                    gains.add(new Object[]{vote[1], vote[4], vote[3] * (vote[2] == 2 ? 20 : vote[2] == 1 ? 5 : 1),
                            vote[2] == 2 ? "月票" : vote[2] == 1 ? "推荐票" : "打赏"});
                }
            }
        }
        Collections.sort(gains, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return ((Long) b[1]).compareTo((Long) a[1]);
            }
        });
        return gains;
    }

    /** The fans value a user has left in a book's club: all that fansGains gave, less the gifts exchanged. */
    private long fansValueLeft(long uid, long bid) {
        long left = 0;
        for (Object[] gain : fansGains(bid, 0)) {
            if ((Long) gain[0] == uid) {
                left += (Long) gain[2];
            }
        }
        synchronized (this) {
            for (int i = 0; i < GIFTS.length; i++) {
                if (giftStates.containsKey(uid + "/" + bid + "/" + i)) {
                    left -= (Integer) GIFTS[i][2];
                }
            }
        }
        return left;
    }

    /** A club's gift as the user sees it: its status for the user and how many exchanged it. */
    private synchronized JSONObject gift(long uid, long bid, int i) throws Exception {
        Integer state = giftStates.get(uid + "/" + bid + "/" + i);
        int exchanged = 0;
        for (String key : giftStates.keySet()) {
            exchanged += key.endsWith("/" + bid + "/" + i) ? 1 : 0;
        }
        return new JSONObject().put("giftId", i + 1).put("name", GIFTS[i][0]).put("desc", GIFT_KINDS[(Integer) GIFTS[i][1]])
                .put("type", GIFT_TYPES[(Integer) GIFTS[i][1]]).put("fansValue", GIFTS[i][2]).put("bid", bid).put("status", state == null ? 0 : state)
                .put("exchangeNum", exchanged).put("outPicUrl", "").put("userLimit", new JSONObject().put("discount", 0));
    }

    /** A book's fans by their fans value of the week (rt 0), month (1) or all time (2). */
    private JSONObject fansRank(long uid, long bid, String rt) throws Exception {
        long since = "2".equals(rt) ? 0 : System.currentTimeMillis() - ("1".equals(rt) ? 30L : 7L) * 86400000L;
        final Map<Long, Long> values = new LinkedHashMap<Long, Long>();
        for (Object[] gain : fansGains(bid, since)) {
            addValue(values, (Long) gain[0], (Long) gain[2]);
        }
        List<Long> fans = new ArrayList<Long>(values.keySet());
        Collections.sort(fans, new Comparator<Long>() {
            public int compare(Long a, Long b) {
                return values.get(b).compareTo(values.get(a));
            }
        });
        JSONArray records = new JSONArray();
        JSONObject mine = new JSONObject().put("uid", uid).put("nick", store.user(uid).nick).put("num", 0).put("ranking", 0);
        for (int i = 0; i < fans.size(); i++) {
            long fan = fans.get(i);
            JSONObject record = new JSONObject().put("uid", fan).put("nick", store.user(fan).nick).put("num", values.get(fan))
                    .put("ranking", i + 1).put("icon", "").put("title", "");
            records.put(record);
            if (fan == uid) {
                mine = record;
            }
        }
        return new JSONObject().put("pagestamp", 1).put("expireTime", System.currentTimeMillis() / 1000)
                .put("page", new JSONObject().put("myRecord", mine).put("record", records));
    }

    private static void addValue(Map<Long, Long> values, long uid, long value) {
        Long v = values.get(uid);
        values.put(uid, (v == null ? 0 : v) + value);
    }

    public String[] prefixes() {
        return new String[]{"/comment/bookcomments", "/comment/add", "/fandomTask/", "/fansclub/",
                "/nativepage/famousauthor/", "/nativepage/aqa/", "/question/", "/nativepage/comment/",
                "/chapterParaComment/", "/comment/agree", "/nativepage/topic/", "/comment/discoveryzone", "/fandom/", "/message/",
                "/nativepage/fansclub/task", "/nativepage/fansclub/rank",
                "/nativepage/fansclub/record/", "/column/"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        context.set(exchange.getHttpContext().getPath());
        super.handle(exchange);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        String path = context.get() + request.action;
        long bid = request.longParam("bid", 0);
        long uid = request.uid();
        if (path.equals("/comment/bookcomments")) {
            return Answer.json(club(request, bid));
        } else if (path.equals("/chapterParaComment/queryIndex") || path.equals("/chapterParaComment/queryHotIndex")) {
            return Answer.json(chapterReplies(request, request.longParam("chapterUuid", 0), path.endsWith("HotIndex"), "想法"));
        } else if (path.equals("/chapterParaComment/addCommentNote") || path.equals("/column/reply")) {
            String content = request.json().optString("content");
            if (content.trim().length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("message", "内容不能为空"));
            }
            ChapterReply r = addChapterReply(bid, path.startsWith("/column/") ? pkThread(request.param("bid", ""))
                    : request.longParam("chapterUuid", 0), uid, content);
            synchronized (this) {
                for (ChapterReply other : chapterReplies) {
                    if (request.longParam("replytype", 0) == 1 && String.valueOf(other.id).equals(request.param("replyid", ""))) {
                        r.replied = other;
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("signal", request.param("signal", ""))
                    .put("reply", chapterReply(r, uid)));
        } else if (path.equals("/nativepage/topic/detail")) {
            long id = request.longParam("topicId", 0);
            String name;
            synchronized (this) {
                name = topics.get(id);
            }
            if (name == null) {
                return Answer.json(new JSONObject().put("code", -1).put("expireTime", 0).put("pagestamp", 0));
            }
            List<Store.Comment> posted = new ArrayList<Store.Comment>(store.commentsOf(id));
            Collections.reverse(posted);
            JSONArray comments = new JSONArray();
            for (Store.Comment c : posted) {
                comments.put(comment(c, uid));
            }
            return Answer.json(new JSONObject().put("code", 0).put("expireTime", 0).put("pagestamp", 0)
                    .put("topic", new JSONObject().put("id", String.valueOf(id)).put("name", name).put("instruction", "")
                            .put("discussNum", posted.size()).put("fans", posted.size()))
                    .put("comments", comments));
        } else if (path.equals("/nativepage/topic/select") || path.equals("/nativepage/topic/introlist")) {
            JSONArray list = new JSONArray();
            List<Long> ids = new ArrayList<Long>(topics.keySet());
            Collections.reverse(ids);
            for (Long id : ids) {
                int posts = 0;
                synchronized (this) {
                    for (List<JSONObject> bodies : this.posts.values()) {
                        for (JSONObject body : bodies) {
                            posts += body.optLong("aggtopicId") == id ? 1 : 0;
                        }
                    }
                }
                list.put(new JSONObject().put("id", id).put("aggtopicName", topics.get(id)).put("name", topics.get(id))
                        .put("instruction", "").put("fans", posts).put("discussNum", posts));
            }
            return Answer.json(new JSONObject().put("expireTime", 0).put("pagestamp", 0)
                    .put(path.endsWith("select") ? "aggtopiclist" : "topics", list));
        } else if (path.equals("/nativepage/comment/replistByIndex")) {
            String pk = request.param("bid", "");
            return Answer.json(pk.startsWith("pk-") ? chapterReplies(request, pkThread(pk), false, "回复") : commentDetail(request));
        } else if (path.equals("/nativepage/comment/square")) {
            return Answer.json(square((int) request.longParam("cursor", 0), uid));
        } else if (path.equals("/nativepage/comment/actrank")) {
            String type = request.param("type", "week");
            long since = "total".equals(type) ? 0 : System.currentTimeMillis() - ("month".equals(type) ? 30 : 7) * 86400000L;
            final Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
            synchronized (store) {
                for (Store.Comment c : store.comments) {
                    if (c.time >= since && store.books.containsKey(c.bid)) {
                        counts.put(c.bid, counts.containsKey(c.bid) ? counts.get(c.bid) + 1 : 1);
                    }
                }
            }
            List<Long> bids = new ArrayList<Long>(counts.keySet());
            Collections.sort(bids, new Comparator<Long>() {
                public int compare(Long a, Long b) {
                    return counts.get(b) - counts.get(a);
                }
            });
            JSONArray list = new JSONArray();
            for (int i = 0; i < bids.size(); i++) {
                Store.Book book = store.books.get(bids.get(i));
                list.put(new JSONObject().put("rank", i + 1).put("bid", book.bid).put("title", book.title)
                        .put("author", book.author).put("granding", counts.get(book.bid) + "条书评").put("ctype", 0));
            }
            return Answer.json(new JSONObject().put("code", 0).put("expireTime", 0).put("pagestamp", 0)
                    .put("cid", type).put("activitylist", list));
        } else if (path.equals("/comment/discoveryzone")) {
            JSONArray zones = new JSONArray();
            JSONArray infos = request.json().optJSONArray("bookInfos");
            String today = "/" + (System.currentTimeMillis() / 86400000L);
            for (int i = 0; infos != null && i < infos.length(); i++) {
                for (String id : infos.getJSONObject(i).optString("bids").split(",")) {
                    if (id.length() > 0) {
                        long b = Long.parseLong(id);
                        synchronized (this) {
                            zones.put(new JSONObject().put("bid", b).put("commentcount", store.commentsOf(b).size())
                                    .put("progress", signedDays(uid, b) + "天")
                                    .put("signStatus", signIns.contains(uid + "/" + b + today) ? 0 : 1));
                        }
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("zonelist", zones));
        } else if (path.equals("/comment/agreereply")) {
            synchronized (this) {
                for (ChapterReply r : chapterReplies) {
                    if (String.valueOf(r.id).equals(request.param("replyid", "")) && r.agreedBy.add(uid)) {
                        return Answer.json(new JSONObject().put("code", 0));
                    }
                }
            }
            synchronized (store) {
                for (Store.Comment c : store.comments) {
                    if (c.replyTo > 0 && String.valueOf(c.id).equals(request.param("replyid", "")) && c.agreedBy.add(uid)) {
                        return Answer.json(new JSONObject().put("code", 0));
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", -1));
        } else if (path.equals("/comment/agree")) {
            synchronized (store) {
                for (Store.Comment c : store.comments) {
                    if (String.valueOf(c.id).equals(request.param("commentid", "")) && c.agreedBy.add(uid)) {
                        return Answer.json(new JSONObject().put("code", 0));
                    }
                }
            }
            return Answer.json(new JSONObject().put("code", -1));
        } else if (path.equals("/comment/add")) {
            JSONObject body = request.json();
            String content = body.optString("content");
            if (content.trim().length() == 0) {
                return Answer.json(new JSONObject().put("code", -1).put("message", "内容不能为空"));
            }
            synchronized (this) {
                List<JSONObject> list = posts.get(bid);
                if (list == null) {
                    list = new ArrayList<JSONObject>();
                    posts.put(bid, list);
                }
                list.add(body);
            }
            Store.Comment c = store.addComment(bid, uid, content, 0);
            JSONObject comment = comment(c, uid);
            if (body.has("imgurls")) {
                comment.put("imgurls", body.get("imgurls"));
            }
            return Answer.json(new JSONObject().put("code", 0).put("signal", body.optString("signal")).put("comment", comment));
        } else if (path.equals("/nativepage/comment/indexforcommonzone") || path.equals("/nativepage/comment/list")) {
            JSONObject json = club(request, bid);
            JSONObject book = json.optJSONObject("book");
            json.remove("book");
            // no title for a club the store holds no book of (put null leaves it out): the app keeps the name it opened with
            json.put("bookforommonzone", new JSONObject()
                    .put("title", book == null || store.books.get(bid) == null ? null : book.optString("title"))
                    .put("commentcount", book == null ? 0 : book.optInt("commentcount")).put("intro", "").put("icon", ""));
            return Answer.json(json);
        } else if (path.equals("/message/list")) {
            return Answer.json(messages(request.uid()));
        } else if (path.equals("/fandom/giftList")) {
            JSONObject gifts = new JSONObject();
            String[] kinds = {"pasterList", "propList", "nickList", "feedBackList"};
            for (int i = 0; i < GIFTS.length; i++) {
                String kind = kinds[(Integer) GIFTS[i][1]];
                if (!gifts.has(kind)) {
                    gifts.put(kind, new JSONArray());
                }
                gifts.getJSONArray(kind).put(gift(uid, bid, i));
            }
            // expired at once: the gifts' states change with what the user does, so the page is not kept
            return Answer.json(new JSONObject().put("code", 0).put("monthStatus", 0).put("fansValue", fansValueLeft(uid, bid))
                    .put("helpqurl", "").put("gifts", gifts).put("expireTime", System.currentTimeMillis() / 1000));
        } else if (path.startsWith("/fandom/") && !path.equals("/fandom/giftList")) {
            int gift = (int) request.longParam("giftId", 0) - 1;
            if (gift < 0 || gift >= GIFTS.length) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "no such gift"));
            }
            if (path.equals("/fandom/giftDetail")) {
                return Answer.json(new JSONObject().put("code", 0).put("monthStatus", 0).put("fandomGiftVo", gift(uid, bid, gift)));
            }
            String key = uid + "/" + bid + "/" + gift;
            synchronized (this) {
                Integer state = giftStates.get(key);
                if (path.equals("/fandom/exchangeGift")) {
                    if (state != null) {
                        return Answer.json(new JSONObject().put("code", -1).put("msg", "already exchanged"));
                    }
                    if (fansValueLeft(uid, bid) < (Integer) GIFTS[gift][2]) {
                        return Answer.json(new JSONObject().put("code", -20).put("msg", "too little fans value"));
                    }
                    giftStates.put(key, 1);
                    giftTimes.put(key, System.currentTimeMillis());
                } else if (path.equals("/fandom/useGift")) {
                    if (state == null) {
                        return Answer.json(new JSONObject().put("code", -1).put("msg", "not exchanged"));
                    }
                    for (int i = 0; i < GIFTS.length; i++) {
                        String other = uid + "/" + bid + "/" + i;
                        if (GIFTS[i][1].equals(GIFTS[gift][1]) && Integer.valueOf(2).equals(giftStates.get(other))) {
                            giftStates.put(other, 1);
                        }
                    }
                    giftStates.put(key, 2);
                } else {
                    return null;
                }
            }
            return Answer.json(new JSONObject().put("code", 0));
        } else if (path.equals("/fandomTask/sign")) {
            long today = System.currentTimeMillis() / 86400000L;
            String key = uid + "/" + bid + "/" + today;
            int rank = 0;
            synchronized (this) {
                if (!signIns.add(key)) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "今天已签到"));
                }
                for (String s : signIns) {
                    rank += s.endsWith("/" + bid + "/" + today) ? 1 : 0;
                }
            }
            // yesterday's sign-in (0: missed), today's and tomorrow's
            JSONArray days = new JSONArray()
                    .put(new JSONObject().put("fansValue", signIns.contains(uid + "/" + bid + "/" + (today - 1)) ? 10 : 0).put("intro", "昨天"))
                    .put(new JSONObject().put("fansValue", 10).put("intro", "今天"))
                    .put(new JSONObject().put("fansValue", 10).put("intro", "明天"));
            return Answer.json(new JSONObject().put("code", 0).put("action", 1).put("fansValue", 10)
                    .put("duration", signedDays(uid, bid)).put("dayRank", rank)
                    .put("intro", "签到成功，粉丝值+10").put("dayInfo", days));
        } else if (path.equals("/nativepage/fansclub/task")) {
            String key = uid + "/" + bid + "/" + (System.currentTimeMillis() / 86400000L);
            long voted = 0;
            synchronized (store) {
                for (long[] vote : store.votes) {
                    voted += vote[0] == bid && vote[1] == uid && vote[2] == 2 ? vote[3] : 0;
                }
            }
            Store.Book book = store.books.get(bid);
            String title = book != null ? book.title : "the book";
            JSONArray tasks = new JSONArray().put(fansTask(1, "signIn", "Sign in", "Sign in to the fans club of " + title + " today",
                    "签到", signIns.contains(key) ? 1 : 0, 10))
                    .put(fansTask(2, "monthTicket", "Give the book a month ticket", "Vote one of your month tickets for " + title,
                            "投月票", (int) Math.min(voted, 1), 20));
            // expired at once: the tasks change with what the user does, so the page is not kept
            return Answer.json(new JSONObject().put("expireTime", System.currentTimeMillis() / 1000)
                    .put("daytask", new JSONObject().put("intro", "Daily tasks").put("tasklist", tasks)));
        } else if (path.startsWith("/nativepage/fansclub/record/")) {
            // acquire: the fans value the user earned in the club; consume: what the user spent of it on gifts
            JSONArray medals = new JSONArray();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
            synchronized (this) {
                for (Map.Entry<String, Long> exchange : giftTimes.entrySet()) {
                    String[] parts = exchange.getKey().split("/");
                    if (path.endsWith("/consume") && Long.parseLong(parts[0]) == uid && Long.parseLong(parts[1]) == bid) {
                        Object[] gift = GIFTS[Integer.parseInt(parts[2])];
                        medals.put(new JSONObject().put("name", gift[0]).put("fansValue", gift[2])
                                .put("time", day.format(new java.util.Date(exchange.getValue()))));
                    }
                }
            }
            if (path.endsWith("/acquire")) {
                for (Object[] gain : fansGains(bid, 0)) {
                    if ((Long) gain[0] == uid) {
                        medals.put(new JSONObject().put("name", gain[3]).put("fansValue", gain[2])
                                .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date((Long) gain[1]))));
                    }
                }
            }
            return Answer.json(new JSONObject().put("pagestamp", 1).put("expireTime", System.currentTimeMillis() / 1000)
                    .put("medalList", medals));
        } else if (path.equals("/nativepage/fansclub/rank")) {
            return Answer.json(fansRank(uid, bid, request.param("rt", "0")));
        } else if (path.equals("/fansclub/todaystatus")) {
            String key = uid + "/" + bid + "/" + (System.currentTimeMillis() / 86400000L);
            return Answer.json(new JSONObject().put("code", 0).put("dailyTaskCount", 3)
                    .put("dailyTaskFinishedCount", signIns.contains(key) ? 1 : 0).put("activityTaskIcon", ""));
        } else if (path.equals("/nativepage/famousauthor/say")) {
            return Answer.json(columns(request));
        } else if (path.equals("/nativepage/famousauthor/saylist")) {
            return Answer.json(questionList(request));
        } else if (path.equals("/nativepage/aqa/agree")) {
            Question q = questions.get(request.param("questionId", ""));
            if (q == null) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "没有这个问题"));
            }
            synchronized (this) {
                if (!q.agreedBy.add(uid)) {
                    return Answer.json(new JSONObject().put("code", -1).put("msg", "已经赞同过了"));
                }
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "已赞同").put("agree", q.agreedBy.size()));
        } else if (path.equals("/nativepage/aqa/reward/info")) {
            Question q = questions.get(request.param("questionId", ""));
            if (q == null) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "没有这个问题"));
            }
            JSONArray coins = new JSONArray();
            for (int i = 0; i < REWARD_PRICES.length; i++) {
                coins.put(new JSONObject().put("id", i + 1).put("price", REWARD_PRICES[i]).put("imageUrl", ""));
            }
            return Answer.json(new JSONObject().put("code", 0).put("data", new JSONObject().put("userCount", q.rewardedBy.size())
                    .put("url", "").put("users", new JSONArray()).put("coins", coins)));
        } else if (path.equals("/nativepage/aqa/reward/pay")) {
            Question q = questions.get(request.param("questionId", ""));
            int reward = (int) request.longParam("rewardId", 0);
            if (q == null || reward < 1 || reward > REWARD_PRICES.length) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "没有这个打赏"));
            }
            Store.User user = store.user(uid);
            synchronized (store) {
                if (user.coins < REWARD_PRICES[reward - 1]) {
                    return Answer.json(new JSONObject().put("code", -2).put("msg", "书币余额不足"));
                }
                user.coins -= REWARD_PRICES[reward - 1];
                q.rewardedBy.add(uid);
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "打赏成功"));
        } else if (path.equals("/question/quiz")) {
            JSONObject body = request.json();
            String text = URLDecoder.decode(body.optString("questionDescription"), "UTF-8");
            if (text.trim().length() == 0 || !authors.containsKey(body.optLong("authorId"))) {
                return Answer.json(new JSONObject().put("code", -1).put("msg", "提问失败"));
            }
            synchronized (this) {
                askedQuestions.add(body.put("questionDescription", text).put("uid", uid));
            }
            return Answer.json(new JSONObject().put("code", 0).put("msg", "提问成功"));
        } else if (path.equals("/nativepage/aqa/user")) {
            long who = request.longParam("uid", uid);
            boolean heard = "1".equals(request.param("type", "0"));
            JSONArray qaList = new JSONArray();
            for (Question q : questions.values()) {
                if (heard ? q.heardBy.contains(who) : q.askerUid == who) {
                    qaList.put(audio(request, q));
                }
            }
            return Answer.json(new JSONObject().put("expireTime", 0).put("pagestamp", 0).put("qaList", qaList));
        } else if (path.startsWith("/question/audio/")) {
            Question q = questions.get(path.substring("/question/audio/".length()));
            if (q == null) {
                return null;
            }
            synchronized (this) {
                q.heardBy.add(uid);
                q.listenCount++;
            }
            return Answer.bytes("audio/mpeg", q.answer.getBytes("UTF-8"));
        }
        return null;
    }

    private int signedDays(long uid, long bid) {
        int n = 0;
        for (String s : signIns) {
            if (s.startsWith(uid + "/" + bid + "/")) {
                n++;
            }
        }
        return n;
    }

    /** a comment as the reader uid sees it: agreestatus 0 when that reader agreed with it, else -1 */
    private JSONObject comment(Store.Comment c, long uid) throws Exception {
        Store.User u = store.user(c.uid);
        return new JSONObject().put("commentid", String.valueOf(c.id)).put("bid", c.bid).put("content", c.content)
                .put("createtime", c.time).put("lastreplytime", c.time).put("agree", agreesOf(c))
                .put("agreestatus", c.agreedBy.contains(uid) ? 0 : -1).put("replycount", 0)
                // a comment with no writer (uid 0) comes without its user
                .put("user", c.uid == 0 ? null : new JSONObject().put("uid", String.valueOf(c.uid)).put("nickname", u == null ? "" : u.nick)
                        .put("icon", "").put("fanslevel", 1).put("activelevel", 1));
    }

    /** a comment with its replies from floor index on */
    private JSONObject commentDetail(Request request) throws Exception {
        long id = request.longParam("commentid", 0);
        Store.Comment c = null;
        List<Store.Comment> replies = new ArrayList<Store.Comment>();
        synchronized (store) {
            for (Store.Comment x : store.comments) {
                if (x.id == id) {
                    c = x;
                } else if (x.replyTo == id) {
                    replies.add(x);
                }
            }
        }
        JSONObject json = new JSONObject().put("expireTime", 0).put("pagestamp", 0)
                .put("cardlist", new JSONArray().put(new JSONObject().put("type", "comment"))
                        .put(new JSONObject().put("type", "replylist").put("title", "全部回复")));
        if (c == null) {
            return json.put("code", -1);
        }
        Store.Book book = store.books.get(c.bid);
        JSONObject comment = comment(c, request.uid()).put("replycount", replies.size()).put("title", "")
                .put("btitle", book == null ? "" : book.title).put("bAuthorName", book == null ? "" : book.author);
        String gid = request.param("gid", "");
        if (gid.length() > 0) {
            comment.put("newsGift", new JSONObject().put("gid", gid).put("status", 0).put("rank", 1).put("isAuthor", 0)
                    .put("crits", new JSONArray()));
        }
        JSONArray list = new JSONArray();
        // the comment is floor 1, its replies floors 2 on
        int from = Math.max(0, (int) request.longParam("index", 2) - 2);
        int end = Math.min(replies.size(), from + Math.max(1, (int) request.longParam("next", 20)));
        for (int i = from; i < end; i++) {
            Store.Comment r = replies.get(i);
            Store.User u = store.user(r.uid);
            JSONObject reply = new JSONObject().put("replyid", String.valueOf(r.id)).put("commentid", String.valueOf(c.id))
                    .put("bid", c.bid).put("content", r.content).put("createtime", r.time).put("floor", i + 2)
                    .put("agree", r.agreedBy.size()).put("agreestatus", r.agreedBy.contains(request.uid()) ? 0 : -1)
                    .put("user", new JSONObject().put("uid", String.valueOf(r.uid)).put("nickname", u == null ? "" : u.nick).put("icon", ""));
            if (r.replied != null) {
                reply.put("replyflag", 1).put("repliednick", store.user(r.replied.uid).nick).put("replieduid", String.valueOf(r.replied.uid))
                        .put("originReply", new JSONObject().put("content", r.replied.content));
            }
            list.put(reply);
        }
        return json.put("code", 0).put("replycount", replies.size()).put("cmr", 0).put("toplimit", 0)
                .put("commentuid", String.valueOf(c.uid)).put("comment", comment).put("replylist", list);
    }

    /** the comment square's feed from the comment at cursor on */
    private JSONObject square(int cursor, long uid) throws Exception {
        List<Store.Comment> all;
        synchronized (store) {
            all = new ArrayList<Store.Comment>(store.comments);
        }
        Collections.reverse(all);
        JSONArray stream = new JSONArray();
        if (cursor == 0) {
            JSONArray entrances = new JSONArray();
            String[] names = {"书友讨论", "原创书评", "名人沙龙"};
            for (int i = 0; i < names.length; i++) {
                entrances.put(new JSONObject().put("type", i + 1).put("text", names[i]).put("iconUrl", "")
                        .put("url", "uniteqqgreader://nativepage/topic/select"));
            }
            stream.put(new JSONObject().put("style", 2).put("data", new JSONObject().put("entranceItems", entrances)));
            final Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
            for (Store.Comment c : all) {
                counts.put(c.bid, counts.containsKey(c.bid) ? counts.get(c.bid) + 1 : 1);
            }
            List<Long> bids = new ArrayList<Long>(counts.keySet());
            Collections.sort(bids, new Comparator<Long>() {
                public int compare(Long a, Long b) {
                    return counts.get(b) - counts.get(a);
                }
            });
            JSONArray books = new JSONArray();
            for (int i = 0; i < bids.size() && i < 3; i++) {
                Store.Book book = store.books.get(bids.get(i));
                books.put(new JSONObject().put("bid", bids.get(i)).put("bookName", book == null ? "" : book.title).put("bookType", 1)
                        .put("commentCount", counts.get(bids.get(i))).put("rank", i + 1)
                        .put("qurl", "uniteqqgreader://nativepage/book/detail?bid=" + bids.get(i)));
            }
            if (books.length() > 0) {
                stream.put(new JSONObject().put("style", 6).put("data", new JSONObject().put("title", "热评书籍").put("list", books)));
            }
        }
        int end = Math.min(all.size(), cursor + 10);
        for (int i = cursor; i < end; i++) {
            stream.put(new JSONObject().put("style", 4).put("data", comment(all.get(i), uid)));
        }
        boolean last = end >= all.size();
        return new JSONObject().put("code", 0).put("cursor", last ? -1 : end)
                .put("pageposition", last ? "-1,-1,-1" : end + ",0,0").put("streamList", stream);
    }

    private int agreesOf(Store.Comment c) {
        synchronized (store) {
            return c.agreedBy.size();
        }
    }

    /** a book's club, a tab of it */
    private JSONObject club(Request request, long bid) throws Exception {
        JSONObject json = new JSONObject().put("code", 0).put("expireTime", 0).put("pagestamp", 0);
        Store.Book book = store.books.get(bid);
        List<Store.Comment> comments = new ArrayList<Store.Comment>(store.commentsOf(bid));
        if (request.longParam("book", 1) == 1) {
            Set<Long> fans = new LinkedHashSet<Long>();
            for (Store.Comment c : comments) {
                fans.add(c.uid);
            }
            json.put("book", new JSONObject().put("bid", bid).put("title", book == null ? "" : book.title)
                    .put("author", book == null ? "" : book.author).put("commentcount", comments.size())
                    .put("fanscount", fans.size()).put("activeLevel", 1)
                    .put("signStatus", signIns.contains(request.uid() + "/" + bid + "/" + System.currentTimeMillis() / 86400000L) ? 0 : 1));
        }
        int tab = (int) request.longParam("tab", "2".equals(request.param("sort", "")) ? 1 : 0);
        if (tab == 2) {
            JSONObject week = fansRank(request.uid(), bid, "0").getJSONObject("page");
            JSONArray records = week.getJSONArray("record");
            JSONArray persons = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                persons.put(new JSONObject().put("uid", r.get("uid")).put("nickname", r.get("nick")).put("icon", "")
                        .put("fansCount", r.get("num")));
            }
            json.put("cardlist", new JSONArray().put(new JSONObject().put("type", "fansrank")));
            json.put("fansrank", new JSONObject().put("title", "粉丝榜").put("ranktype", 0).put("more", 1)
                    .put("fansRank", week.getJSONObject("myRecord").getInt("ranking")).put("list", persons));
            return json;
        }
        if (tab == 1) {
            Collections.sort(comments, new Comparator<Store.Comment>() {
                @Override
                public int compare(Store.Comment a, Store.Comment b) {
                    return agreesOf(b) - agreesOf(a);
                }
            });
        } else {
            Collections.reverse(comments);
        }
        JSONArray list = new JSONArray();
        for (Store.Comment c : comments) {
            if (c.replyTo == 0) {
                list.put(new JSONObject().put("style", 1).put("data", comment(c, request.uid())));
            }
        }
        json.put("cardlist", new JSONArray().put(new JSONObject().put("type", "commentlist")));
        json.put("commentlist", list);
        return json;
    }

    private JSONObject audio(Request request, Question q) throws Exception {
        Author a = authors.get(q.authorId);
        String host = "http://" + request.headers.get("host");
        return new JSONObject()
                .put("question", new JSONObject().put("id", q.id).put("content", q.content).put("askerIcon", "").put("price", q.price))
                .put("answer", new JSONObject().put("id", q.id + "a").put("content", q.answer).put("type", 1)
                        .put("audioUrls", new JSONArray().put(host + "/question/audio/" + q.id)).put("duration", 30)
                        .put("listenCount", q.listenCount).put("userId", q.authorId).put("userName", a.name)
                        .put("avatarUrl", "").put("title", "").put("bookId", q.bookId))
                .put("author", new JSONObject().put("authorId", a.id).put("name", a.name).put("iconUrl", "").put("intro", a.intro));
    }

    /** the columns: hot authors (5), a sing (4), the daily question (3), a discussion (2) */
    private JSONObject columns(Request request) throws Exception {
        List<Question> all = new ArrayList<Question>(questions.values());
        JSONArray authorList = new JSONArray();
        for (Author a : authors.values()) {
            authorList.put(new JSONObject().put("authorId", a.id).put("name", a.name).put("iconUrl", "").put("intro", a.intro));
        }
        JSONArray qaList = new JSONArray();
        for (Question q : all) {
            qaList.put(audio(request, q));
        }
        JSONObject data = new JSONObject()
                .put("5", new JSONObject().put("title", "热门作者").put("authors", authorList))
                .put("4", new JSONObject().put("title", "大神说").put("recommend", "").put("qaList", qaList))
                .put("3", new JSONObject().put("title", "每日一问").put("recommend", "").put("qaNode", audio(request, all.get(0))))
                .put("2", new JSONObject().put("title", "热议").put("recommend", "").put("qaList", qaList));
        return new JSONObject().put("expireTime", 0).put("firstPage",
                new JSONObject().put("order", new JSONArray().put(5).put(4).put(3).put(2)).put("data", data));
    }

    /** the questions ids names (comma-joined), or all; two a page */
    private JSONObject questionList(Request request) throws Exception {
        String ids = request.param("ids", "");
        List<Question> chosen = new ArrayList<Question>();
        for (Question q : questions.values()) {
            if (ids.length() == 0 || ("," + ids + ",").contains("," + q.id + ",")) {
                chosen.add(q);
            }
        }
        int page = (int) Math.max(1, request.longParam("pageStamp", request.longParam("pagestamp", 1)));
        int from = (page - 1) * 2;
        JSONArray qaList = new JSONArray();
        for (int i = from; i < chosen.size() && i < from + 2; i++) {
            qaList.put(audio(request, chosen.get(i)));
        }
        int next = from + 2 < chosen.size() ? page + 1 : 0;
        return new JSONObject().put("expireTime", 0).put("pagestamp", next).put("pageStamp", next)
                .put("secondPage", new JSONObject().put("qaList", qaList));
    }
}
