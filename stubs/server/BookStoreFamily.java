package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /nativepage/bookstore/...: the book store's pages, computed from the store's books.
 * queryOperation?rank=            -> { category: { key, title }, rank: [ { key, title } ] } the ranks of a channel tab
 * queryOperation?category=&actionId=&rank= -> { cardlist: [ { type } ], count, categoryList, recmd } the page of one rank
 *     of a channel (rank 1 boys, 2 girls, 3 publishing): all_category gives the channel's count and category rows, a
 *     rank the channel's books in the rank's order
 * category?...                  -> see categoryPage
 * medaldetail?medalId=&userId=   -> { medalInfo: { name, intro, text, icon, isHas, createTime }, bookQurl } one medal;
 *     404 for an unknown one (as for an unknown category)
 * medalhall?userId=               -> { medalCountIntro, shareData, groups: [ { cards, otherCards } ] } a user's medals,
 *     one group per kind; a row of those the user has and one of those still to get; shareData { shareLinkUrl (this hall),
 *     shareImageUrl (the icon of the user's first medal), shareTitle, shareIntro (the medals' names) }, "" for no known user
 * /medal/popup?needMedalInfo=     -> { needMedalInfo, popupMedalList: [ { medalId, name, intro, text, icon, rank, subType,
 *     createTime, qurl } ] } the medals the user has and was not yet shown, rank the user's place among their owners
 * /medal/reportpopup?id,id        -> { code: 0 } the medals shown (the bare ids of the query): popup leaves them out
 * /medal/icon/<medalId>           -> the medal's picture (popup's icon), a PNG of one colour
 * /h5/coupon/detail               -> { coupon: { comment, couponVoList: [ { id, type, typeStr, title, scope, scopeStr,
 *     starttime, endtime, helpinfo } ] } } the vouchers the user holds
 */
public class BookStoreFamily extends Family {

    static final String ALL_CATEGORY = "all_category";
    static final int CATEGORY_PAGE = 2;
    static final String[][] RANKS = {{"rank_hot", "Most talked about"}, {"rank_new", "Newest"}};
    /** the medals: id, name, kind (0 main, 1 game, 2 book, 3 unique); their owners are in the store */
    static final String[][] MEDALS = {{"m1", "First book", "0"}, {"m2", "Night reader", "0"},
            {"m3", "Card collector", "1"}, {"m4", "Book critic", "2"}, {"m5", "Founder", "3"}};

    public BookStoreFamily(Store store) {
        super(store);
        accountActions("/medal/reportpopup");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("queryOperation".equals(request.action)) {
            if (request.params.containsKey("category")) {
                return Answer.json(rankPage(request.param("actionId", ALL_CATEGORY), (int) request.longParam("rank", 1)));
            }
            JSONArray ranks = new JSONArray();
            for (String[] rank : RANKS) {
                ranks.put(new JSONObject().put("key", rank[0]).put("title", rank[1]));
            }
            return Answer.json(ok("expireTime", 0, "category", new JSONObject().put("key", ALL_CATEGORY).put("title", "All categories"),
                    "rank", ranks));
        }
        if ("category".equals(request.action)) {
            JSONObject page = categoryPage(request);
            return page != null ? Answer.json(page) : Answer.error(404, "no category " + request.param("actionId", ""));
        }
        if ("medaldetail".equals(request.action)) {
            JSONObject medal = medalDetail(request.param("medalId", ""), request.longParam("userId", 0));
            return medal != null ? Answer.json(medal) : Answer.error(404, "no such medal");
        }
        if ("detail".equals(request.action)) {
            return Answer.json(vouchers(store.user(request.uid())));
        }
        if ("medalhall".equals(request.action)) {
            return Answer.json(medalHall(request.longParam("userId", 0), "http://" + request.headers.get("host")));
        }
        if ("popup".equals(request.action)) {
            return Answer.json(popupMedals(request.uid(), "http://" + request.headers.get("host") + "/medal/icon/"));
        }
        for (int i = 0; i < MEDALS.length; i++) {
            if (request.action.equals("icon/" + MEDALS[i][0])) {
                return Answer.png(96, 96, Answer.colour(i));
            }
        }
        if ("reportpopup".equals(request.action)) {
            Store.User user = store.user(request.uid());
            synchronized (store) {
                for (String ids : request.params.keySet()) {
                    for (String id : ids.split(",")) {
                        user.medalsShown.add(id);
                    }
                }
            }
            return Answer.json(ok("code", 0));
        }
        return null;
    }

    private JSONObject vouchers(Store.User user) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (Store.Voucher voucher : user.vouchers) {
                list.put(new JSONObject().put("id", voucher.id).put("type", voucher.type)
                        .put("typeStr", voucher.type == 1 ? "Discount" : "One price").put("title", voucher.title)
                        .put("scope", voucher.scope).put("scopeStr", voucher.scopeStr)
                        .put("starttime", voucher.start).put("endtime", voucher.end)
                        .put("helpinfo", "Used when buying a book of " + voucher.scopeStr + "."));
            }
        }
        return ok("coupon", new JSONObject().put("comment", "Vouchers end on their last day.").put("couponVoList", list));
    }

    /** the page of a rank of a channel tab (rank 1 boys, 2 girls, 3 publishing): the channel's books */
    private JSONObject rankPage(String rankKey, int channel) throws Exception {
        List<Store.Book> books = store.booksOf(channel);
        JSONArray cardList = new JSONArray();
        JSONObject page = ok("expireTime", 0, "cardlist", cardList);
        if (ALL_CATEGORY.equals(rankKey)) {
            Map<String, List<Store.Book>> categories = new LinkedHashMap<String, List<Store.Book>>();
            for (Store.Book book : books) {
                if (!categories.containsKey(book.category)) {
                    categories.put(book.category, new ArrayList<Store.Book>());
                }
                categories.get(book.category).add(book);
            }
            JSONArray rows = new JSONArray();
            // a row opens the category page, whose ids number the categories of all the store's books
            List<String> ids;
            synchronized (store) {
                ids = categories(new ArrayList<Store.Book>(store.books.values()));
            }
            for (Map.Entry<String, List<Store.Book>> e : categories.entrySet()) {
                rows.put(new JSONObject().put("categoryId", ids.indexOf(e.getKey()) + 1).put("categoryName", e.getKey())
                        .put("bookCount", e.getValue().size()).put("bid", e.getValue().get(0).bid));
            }
            cardList.put(new JSONObject().put("type", "count")).put(new JSONObject().put("type", "categoryList"));
            page.put("count", new JSONObject().put("title", "All categories").put("count", books.size()));
            page.put("categoryList", rows);
            return page;
        }
        final boolean hot = RANKS[0][0].equals(rankKey);
        Collections.sort(books, new Comparator<Store.Book>() {
            @Override
            public int compare(Store.Book a, Store.Book b) {
                if (hot) {
                    return store.commentsOf(b.bid).size() - store.commentsOf(a.bid).size();
                }
                return Long.compare(b.bid, a.bid);
            }
        });
        JSONArray list = new JSONArray();
        for (Store.Book book : books) {
            list.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author).put("intro", book.intro));
        }
        String title = hot ? RANKS[0][1] : RANKS[1][1];
        cardList.put(new JSONObject().put("type", "recmd"));
        page.put("recmd", new JSONObject().put("title", title).put("books", list));
        return page;
    }

    private JSONObject medalHall(long uid, String base) throws Exception {
        JSONArray groups = new JSONArray();
        int owned = 0;
        String names = "";
        String icon = MEDALS[0][0];
        for (int kind = 0; kind < 4; kind++) {
            JSONArray got = new JSONArray();
            JSONArray toGet = new JSONArray();
            for (String[] medal : MEDALS) {
                if (Integer.parseInt(medal[2]) != kind) {
                    continue;
                }
                List<Long> owners = store.medalOwners.get(medal[0]);
                JSONObject json = new JSONObject().put("medalId", medal[0]).put("medalName", medal[1]).put("medalIcon", "");
                if (owners != null && owners.contains(uid)) {
                    got.put(json);
                    icon = owned == 0 ? medal[0] : icon;
                    names += (owned++ == 0 ? "" : ", ") + medal[1];
                } else {
                    toGet.put(json);
                }
            }
            JSONObject group = new JSONObject().put("cards", new JSONArray()).put("otherCards", new JSONArray());
            if (got.length() > 0) {
                group.getJSONArray("cards").put(new JSONObject().put("title", "已获得").put("data", got));
            }
            if (toGet.length() > 0) {
                group.getJSONArray("otherCards").put(new JSONObject().put("title", "未获得").put("data", toGet));
            }
            groups.put(group);
        }
        Store.User user = store.users.get(uid);
        Object share = user == null ? "" : new JSONObject().put("shareLinkUrl", base + "/nativepage/bookstore/medalhall?userId=" + uid)
                .put("shareImageUrl", base + "/medal/icon/" + icon).put("shareTitle", user.nick + "'s medal hall: " + owned + " of "
                + MEDALS.length + " medals").put("shareIntro", owned == 0 ? "No medals yet" : names);
        return ok("expireTime", 0, "medalCountIntro", owned + " of " + MEDALS.length + " medals",
                "shareData", share, "groups", groups);
    }

    /** The store's categories in the order their first books came, their ids counting from 1. */
    private List<String> categories(List<Store.Book> books) {
        List<String> names = new ArrayList<String>();
        for (Store.Book book : books) {
            if (!names.contains(book.category)) {
                names.add(book.category);
            }
        }
        return names;
    }

    /**
     * category?actionId=ids&filter=f0,state,..,..,words&pagestamp= -> { pageTitle, helpTip, bookList, pagestamp,
     * maleCate: [ { id, keyword } ], femaleCate: [], actionId, filter }: the books of the chosen categories
     * (all without a choice), of the chosen state (0 ongoing, 1 finished), CATEGORY_PAGE a page (bid, title,
     * author, intro, categoryName, episodeCount: its chapters); the same books as lbookList for the audio zone's category list
     * (AudioZoneMorePage)
     */
    private JSONObject categoryPage(Request request) throws Exception {
        List<Store.Book> books;
        synchronized (store) {
            books = new ArrayList<Store.Book>(store.books.values());
        }
        List<String> names = categories(books);
        List<String> chosen = new ArrayList<String>();
        for (String id : request.param("actionId", "").split(",")) {
            if (id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= names.size()) {
                chosen.add(names.get(Integer.parseInt(id) - 1));
            } else if (!id.isEmpty()) {
                return null;
            }
        }
        String[] filter = request.param("filter", "").split(",");
        String state = filter.length > 1 ? filter[1] : "";
        List<Store.Book> shown = new ArrayList<Store.Book>();
        for (Store.Book book : books) {
            if ((chosen.isEmpty() || chosen.contains(book.category))
                    && (state.isEmpty() || state.equals(book.finished ? "1" : "0"))) {
                shown.add(book);
            }
        }
        int page = (int) Math.max(1, request.longParam("pagestamp", 1));
        int from = (page - 1) * CATEGORY_PAGE;
        JSONArray list = new JSONArray();
        for (int i = from; i < shown.size() && i < from + CATEGORY_PAGE; i++) {
            Store.Book book = shown.get(i);
            list.put(new JSONObject().put("bid", book.bid).put("title", book.title).put("author", book.author)
                    .put("intro", book.intro).put("categoryName", book.category).put("episodeCount", book.chapters.size()));
        }
        JSONArray cates = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            cates.put(new JSONObject().put("id", i + 1).put("keyword", names.get(i)));
        }
        return ok("expireTime", 0, "pagestamp", from + CATEGORY_PAGE < shown.size() ? page + 1 : 0,
                "pageTitle", chosen.isEmpty() ? "All categories" : joinNames(chosen),
                "helpTip", "Choose categories, a state and a length", "bookList", list, "lbookList", list,
                "maleCate", cates, "femaleCate", new JSONArray(),
                "actionId", request.param("actionId", ""), "filter", request.param("filter", ""));
    }

    private static String joinNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() > 0 ? ", " : "").append(name);
        }
        return sb.toString();
    }

    private JSONObject popupMedals(long uid, String icon) throws Exception {
        JSONArray list = new JSONArray();
        Store.User user = store.user(uid);
        for (String[] medal : MEDALS) {
            List<Long> owners = store.medalOwners.get(medal[0]);
            synchronized (store) {
                if (owners == null || !owners.contains(uid) || user.medalsShown.contains(medal[0])) {
                    continue;
                }
            }
            list.put(new JSONObject().put("medalId", medal[0]).put("name", medal[1]).put("icon", icon + medal[0])
                    .put("intro", "Given for: " + medal[1].toLowerCase()).put("text", "Keep reading")
                    .put("rank", owners.indexOf(uid) + 1).put("subType", Integer.parseInt(medal[2]))
                    .put("createTime", 1764547200000L)
                    .put("qurl", "uniteqqgreader://nativepage/client/honorMedalDetail?userId=" + uid + "&medalId=" + medal[0]));
        }
        return ok("needMedalInfo", false, "popupMedalList", list);
    }

    private JSONObject medalDetail(String medalId, long uid) throws Exception {
        for (String[] medal : MEDALS) {
            if (medal[0].equals(medalId)) {
                List<Long> owners = store.medalOwners.get(medalId);
                boolean has = owners != null && owners.contains(uid);
                return ok("medalInfo", new JSONObject().put("name", medal[1]).put("icon", "")
                        .put("intro", "Given for: " + medal[1].toLowerCase()).put("text", "Keep reading")
                        .put("isHas", has ? 1 : 0).put("createTime", has ? 1764547200000L : 0),
                        "bookQurl", "uniteqqgreader://nativepage/book/detail?bid=1001");
            }
        }
        return null;
    }
}
