package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in server knows: a few books with chapters of plain text, users, comments and
 * book lists. It starts with a small sample and keeps whatever the app posts while it runs.
 */
public class Store {

    public static class Chapter {
        public int cid;
        public String title;
        public String content;
        /** what the chapter costs; 0: free */
        public int price;
    }

    public static class Book {
        public long bid;
        public String title;
        public String author;
        public String intro;
        public String category;
        public boolean finished;
        public List<Chapter> chapters = new ArrayList<Chapter>();
        /** the book's characters, which search finds it by */
        public List<String> roles = new ArrayList<String>();
        /** the channels the book stands in: 1 boys, 2 girls, 3 publishing */
        public final Set<Integer> channels = new LinkedHashSet<Integer>();
    }

    public static class User {
        public long uid;
        public String nick;
        public int sex;
        public String signature = "";
        /** coins, coupons and gift vouchers the user holds */
        public int coins;
        public int coupons;
        public int gifts;
        /** the month and recommend tickets the user has left to vote with */
        public int monthTickets = 3;
        public int recommendTickets = 5;
        /** who may see the user's interactions: 0 everyone, 1 no one */
        public int priStatus;
        public final List<Long> collectedLists = new ArrayList<Long>();
        /** the books the user has read: a chapter fetched, or a place kept in the cloud */
        public final Set<Long> readBooks = new LinkedHashSet<Long>();
        /** the users this user follows */
        public final Set<Long> follows = new LinkedHashSet<Long>();
        public final List<Voucher> vouchers = new ArrayList<Voucher>();
        /** 0 no VIP, 1 month VIP, 2 year VIP */
        public int vipType;
        /** the VIP card face the user wears (0: the default card) */
        public int cardFace;
        /** minutes read this week (the app's stat event 104 reports the seconds read: their rest under a minute kept
         * in weekReadSeconds), and the reading-time gifts exchanged (their minutes) */
        public int weekReadMinutes;
        public long weekReadSeconds;
        public final Set<Integer> giftsExchanged = new LinkedHashSet<Integer>();
        /** the medals whose pop-up the user was shown (medal/reportpopup) */
        public final Set<String> medalsShown = new LinkedHashSet<String>();
        /** the card draw tickets the user holds, the cards owned (id -> copies) and how many were drawn so far */
        public int cardTickets = 3;
        public final Map<Integer, Integer> cards = new HashMap<Integer, Integer>();
        public int cardsDrawn;
        /** the letters authors wrote to thank the user for a reward (thanksCard), newest last */
        public final List<ThanksLetter> thanksLetters = new ArrayList<ThanksLetter>();
    }

    /** An author's thanks letter: message id, when it was written (seconds), the book, the reader's reward rank, the reply. */
    public static class ThanksLetter {
        public long mid;
        public long ctime;
        public long bid;
        public int rank;
        public String reply;
    }

    /** A voucher: type 1 a discount, 2 one price for a book; scope 1 any book, else scopeStr names where. */
    public static class Voucher {
        public String id;
        public int type;
        public String title;
        public int scope;
        public String scopeStr;
        public String start;
        public String end;
    }

    public static class Comment {
        public long id;
        public long bid;
        public long uid;
        public String content;
        public long replyTo;
        /** the reply this one answers (replytype 1, replyid), or null */
        public Comment replied;
        public long time;
        /** the readers who agreed with it */
        public final Set<Long> agreedBy = new LinkedHashSet<Long>();
    }

    public static class BookList {
        public long bsid;
        public long owner;
        public String name;
        public String intro;
        public List<long[]> books = new ArrayList<long[]>();
        public Map<Long, String> reasons = new LinkedHashMap<Long, String>();
        public int editedCount;
        /** drumsticks (chickens) given to the list as a reward */
        public long chickens;
        /** when the list was made (milliseconds) */
        public long createTime = System.currentTimeMillis();
        /** when it was last committed (milliseconds) */
        public long updateTime = createTime;
        /** the readers' reports of it: { uid, report type } */
        public final List<long[]> reports = new ArrayList<long[]>();
    }

    /** a line of the invite reward log, or (extract) of the log of what was drawn out of it */
    public static class RewardLog {
        public int type;
        public String desc;
        public String num;
        public String time;
        public boolean extract;
    }

    /** An ad of an ad position; extInfo holds its further settings (duration, priority ...). */
    public static class Adv {
        public long id;
        public String position;
        public String title;
        public String imageUrl;
        public String actionUrl;
        public int valueType = 5;
        public long startDate;
        public long expireDate;
        public Map<String, String> extInfo = new LinkedHashMap<String, String>();
    }

    public final Map<Long, Book> books = new LinkedHashMap<Long, Book>();
    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final List<Comment> comments = new ArrayList<Comment>();
    public final Map<Long, BookList> bookLists = new LinkedHashMap<Long, BookList>();
    public final List<RewardLog> rewardLogs = new ArrayList<RewardLog>();
    /** the ads the ad config gives out; none to start with */
    public final List<Adv> advs = new ArrayList<Adv>();
    /** the key of each reader's login (the reader's id -> the key the login answered with) */
    public final Map<Long, String> sessions = new java.util.concurrent.ConcurrentHashMap<Long, String>();
    /** the sms code last sent to each phone number */
    public final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();
    /** books users asked to be told about: { book name, author, uid } */
    public final List<String[]> releaseAlerts = new ArrayList<String[]>();
    /** comment reports: { bid, comment id, reply id, report type, description, uid } */
    public final List<String[]> reports = new ArrayList<String[]>();
    /** the feed stream's dislikes: { bid, reason id } */
    public final List<String[]> feedDislikes = new ArrayList<String[]>();
    /** how many pages of the feed's recommend stream were sent */
    public int feedPages;
    /** the books that the recommend stream's listen card offers as audiobooks; null: its pages have no listen card */
    public List<Long> feedListenBooks;
    /** the feed's channels (100002-4): when (in milliseconds) each got new content, and when the reader last saw its page */
    public final Map<String, Long> feedChannelNews = new HashMap<String, Long>();
    public final Map<String, Long> feedChannelSeen = new HashMap<String, Long>();
    /** push events the app reported: { message id, event type, push type } */
    public final List<String[]> pushReports = new ArrayList<String[]>();
    /** uploaded pictures by id */
    public final Map<Long, byte[]> pictures = new LinkedHashMap<Long, byte[]>();
    /** the medals' owners, in the order they got them: medal id -> user ids */
    public final Map<String, List<Long>> medalOwners = new LinkedHashMap<String, List<Long>>();
    /** PK votes: card id -> votes for side 1 and side 2 */
    public final Map<String, int[]> pkVotes = new LinkedHashMap<String, int[]>();
    /** PK voters: card id -> user id -> the side (1 or 2) that the user voted for */
    public final Map<String, Map<Long, Integer>> pkVoters = new LinkedHashMap<String, Map<Long, Integer>>();
    /** new-book appointments: the reservation id (the book's id) -> the users who booked it */
    public final Map<Long, Set<Long>> appointments = new LinkedHashMap<Long, Set<Long>>();
    /** the votes for books, in the order cast: { bid, uid, kind (0 coins, 1 recommend, 2 month tickets), amount, time } */
    public final List<long[]> votes = new ArrayList<long[]>();
    public static class Comic {
        public long id;
        public String title;
        public String author;
        public String intro;
        public int sectionCount;
        public boolean finished;
        /** sections 1 to freeSections are free; the others are to be bought */
        public int freeSections = Integer.MAX_VALUE;
    }

    /** A comic coupon package: what it gives, and the users who collected it. */
    public static class CouponPackage {
        public String pid;
        /** the gift task the package is given by */
        public String taskName;
        public String itemName;
        public int itemCount;
        /** how many readers the package is given to in all */
        public int total;
        public final List<Long> collectedBy = new ArrayList<Long>();
    }

    public final Map<Long, Comic> comics = new LinkedHashMap<Long, Comic>();
    /** the ad jobs' data: apps, splash orders, live shows (AdsFamily) */
    public final AdsFamily.Data ads = new AdsFamily.Data();
    public final Map<String, CouponPackage> couponPackages = new LinkedHashMap<String, CouponPackage>();
    /** whole books bought (only a test's own call adds one; billing answers unpaid): "uid/bid" */
    public final java.util.Set<String> bookPurchases = new java.util.HashSet<String>();
    /** comic sections bought: "uid/comicId/sectionId" */
    public final java.util.Set<String> comicPurchases = new java.util.HashSet<String>();
    /** purchases of comic sections asked for (billing answers unpaid): "uid/comicId/sections" */
    public final List<String> comicPayAsks = new ArrayList<String>();
    /** pictures users were shown: "comicId/sectionId/picId" */
    public final List<String> comicPicsWatched = new ArrayList<String>();
    /** barrages on comic pictures, in the order sent: { comicId/sectionId/picId, danmuId, content, uin, colour } */
    public final List<String[]> comicDanmu = new ArrayList<String[]>();
    /** coupon tasks users reported done: { uid, task type } */
    public final List<long[]> couponReports = new ArrayList<long[]>();
    /** the rank buckets the config hands out */
    public String rankConfig = "rank_635:1";
    private long nextId = 5000;
    private final Map<String, Integer> requestCounts = new LinkedHashMap<String, Integer>();

    /**
     * Counts a request to a path; returns how many there have been.
     */
    public synchronized int countRequest(String path) {
        Integer n = requestCounts.get(path);
        n = n == null ? 1 : n + 1;
        requestCounts.put(path, n);
        return n;
    }

    public synchronized int requestCount(String path) {
        Integer n = requestCounts.get(path);
        return n == null ? 0 : n;
    }

    public Store() {
        addBook(1001, "The Lighthouse Keeper", "Ada Moor", "A keeper counts ships and storms on a lonely coast.", "novel", true,
                "Arrival", "The boat left her on the rocks at dusk. The lamp above was dark, and the log book lay open at a blank page.",
                "The First Storm", "Wind came from the west for three days. She trimmed the wick each hour and wrote down every ship she saw.",
                "Letters", "In spring the supply boat brought letters. One was from the keeper who had left, and it explained the blank page.");
        addBook(1002, "Numbers in the Garden", "Ben Hale", "A gardener finds patterns in how plants grow.", "science", false,
                "Seeds", "Sunflower seeds sit in spirals. Counting them one way gives one number, the other way a neighbour of it.",
                "Leaves", "Leaves turn by the same angle up the stem, so that each one finds the light the others leave.");
        addBook(1003, "River Town", "Chen Lu", "Stories of a small town on a wide river.", "stories", true,
                "The Ferry", "Every morning the ferry crossed twice, and the ferryman knew each passenger by their step on the plank.");
        addBook(1004, "Salt Roads", "Dana Reyes", "Traders cross a desert of salt with caravans of glass.", "novel", false,
                "The Well", "At the last well the caravan filled every skin. The guide counted the camels twice and said nothing.",
                "Mirage", "On the fourth day the road shone like water. Nobody ran to it; they had all been young once.",
                "The Toll", "At the pass a woman in a blue coat asked for one glass bead from every traveller.",
                "Glass City", "The city was built of the beads of a thousand tolls, and it rang when the wind blew.");
        books.get(1001L).channels.addAll(java.util.Arrays.asList(2, 3));
        books.get(1002L).channels.addAll(java.util.Arrays.asList(1, 2, 3));
        books.get(1003L).channels.addAll(java.util.Arrays.asList(1, 2));
        books.get(1004L).channels.addAll(java.util.Arrays.asList(1, 3));
        books.get(1001L).roles.add("Keeper Wren");
        books.get(1004L).roles.add("Guide Amar");
        books.get(1004L).chapters.get(2).price = 30;
        books.get(1004L).chapters.get(3).price = 30;
        User u = new User();
        u.uid = 10001;
        u.nick = "reader";
        users.put(u.uid, u);
        Voucher voucher = new Voucher();
        voucher.id = "v1";
        voucher.type = 1;
        voucher.title = "20% off one book";
        voucher.scope = 1;
        voucher.scopeStr = "all books";
        voucher.start = "2026-01-01";
        voucher.end = "2026-12-31";
        u.vouchers.add(voucher);
        addComment(1001, 10001, "The second chapter is the best one.", 0);
        medalOwners.put("m1", new ArrayList<Long>(java.util.Collections.singleton(10001L)));
        medalOwners.put("m4", new ArrayList<Long>(java.util.Collections.singleton(10001L)));
        BookList list = new BookList();
        list.bsid = 2001;
        list.owner = 10001;
        list.name = "Quiet books";
        list.intro = "Books to read by the window.";
        list.books.add(new long[]{1001, 1});
        list.reasons.put(1001L, "A calm coast.");
        bookLists.put(list.bsid, list);
        addBookList(2002, "Stories of rivers", "Towns and the water they live by.", 1003);
        addBookList(2003, "Numbers everywhere", "Patterns in plain sight.", 1002);
        Comic comic = new Comic();
        comic.id = 3001;
        comic.title = "Cloud Harbour";
        comic.author = "Mei Tan";
        comic.intro = "A girl builds boats that sail on clouds.";
        comic.sectionCount = 12;
        comic.freeSections = 3;
        comics.put(comic.id, comic);
        comic = new Comic();
        comic.id = 3002;
        comic.title = "Lantern Street";
        comic.author = "Ko Ren";
        comic.intro = "A lamplighter keeps a street of talking lanterns.";
        comic.sectionCount = 3;
        comic.finished = true;
        comics.put(comic.id, comic);
        addComic(3003, "Paper Foxes", "Ana Lo", "Folded foxes come alive in a print shop.", 6);
        addComic(3004, "Night Train North", "Ivo Sand", "A train that only runs while its riders sleep.", 8);
        String[] words = {"Look at the sails!", "Clouds like wool", "Go go go", "So calm here", "Best page"};
        for (int pic = 1; pic <= 3; pic++) {
            for (int i = 0; i < words.length; i++) {
                comicDanmu.add(new String[]{"3001/1/" + pic, String.valueOf(9000 + pic * 10 + i), words[i], "10002", ""});
            }
        }
        CouponPackage pack = new CouponPackage();
        pack.pid = "701";
        pack.taskName = "Welcome gift";
        pack.itemName = "Comic coupon";
        pack.itemCount = 5;
        pack.total = 20;
        couponPackages.put(pack.pid, pack);
        for (int i = 1; i <= 30; i++) {
            addRewardLog(false, "Friend " + i + " joined", "+" + (i * 10), "2026-11-" + (i < 10 ? "0" + i : "" + i));
        }
        addRewardLog(true, "Drawn to balance", "-100", "2026-12-01");
    }

    private void addComic(long id, String title, String author, String intro, int sectionCount) {
        Comic comic = new Comic();
        comic.id = id;
        comic.title = title;
        comic.author = author;
        comic.intro = intro;
        comic.sectionCount = sectionCount;
        comics.put(id, comic);
    }

    private void addRewardLog(boolean extract, String desc, String num, String time) {
        RewardLog log = new RewardLog();
        log.type = extract ? 2 : 1;
        log.desc = desc;
        log.num = num;
        log.time = time;
        log.extract = extract;
        rewardLogs.add(log);
    }

    private void addBookList(long bsid, String name, String intro, long bid) {
        BookList list = new BookList();
        list.bsid = bsid;
        list.owner = 10001;
        list.name = name;
        list.intro = intro;
        list.books.add(new long[]{bid, 1});
        bookLists.put(list.bsid, list);
    }

    private void addBook(long bid, String title, String author, String intro, String category, boolean finished, String... chapters) {
        Book b = new Book();
        b.bid = bid;
        b.title = title;
        b.author = author;
        b.intro = intro;
        b.category = category;
        b.finished = finished;
        for (int i = 0; i + 1 < chapters.length; i += 2) {
            Chapter c = new Chapter();
            c.cid = i / 2 + 1;
            c.title = chapters[i];
            c.content = chapters[i + 1];
            b.chapters.add(c);
        }
        books.put(bid, b);
    }

    /** the books of a channel (1 boys, 2 girls, 3 publishing), in the store's order */
    public synchronized List<Book> booksOf(int channel) {
        List<Book> result = new ArrayList<Book>();
        for (Book book : books.values()) {
            if (book.channels.contains(channel)) {
                result.add(book);
            }
        }
        return result;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public synchronized Comment addComment(long bid, long uid, String content, long replyTo) {
        Comment c = new Comment();
        c.id = newId();
        c.bid = bid;
        c.uid = uid;
        c.content = content;
        c.replyTo = replyTo;
        c.time = System.currentTimeMillis();
        comments.add(c);
        return c;
    }

    public synchronized List<Comment> commentsOf(long bid) {
        List<Comment> result = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.bid == bid) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * The reader whose login a request's headers carry: its id ("uid", or "ywguid" for a QQ login)
     * with the key that login was given ("usid", or "ywkey"); 0 for a guest.
     */
    public long reader(Map<String, String> headers) {
        String id = headers.containsKey("uid") ? headers.get("uid") : headers.get("ywguid");
        try {
            String key = sessions.get(Long.parseLong(id));
            return key != null && (key.equals(headers.get("usid")) || key.equals(headers.get("ywkey"))) ? Long.parseLong(id) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The user of an id, made on first use; a guest's (0) is a blank one that keeps nothing.
     */
    public User user(long uid) {
        if (uid == 0) {
            User guest = new User();
            guest.nick = "";
            guest.monthTickets = guest.recommendTickets = guest.cardTickets = 0;
            return guest;
        }
        synchronized (users) {
            User u = users.get(uid);
            if (u == null) {
                u = new User();
                u.uid = uid;
                u.nick = "user" + uid;
                users.put(uid, u);
            }
            return u;
        }
    }
}
