package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /nativepage/booklist/...: the pages of book lists, each computed from the store's lists.
 * mine -> { code: 0, limitCreateNum, maxAddBooksNum, todayLimitSubNum, actLimitCreateNum,
 *   bookSheetList: [ { bsid, bsName, bsIntro, lastUpdateTime (when it was last committed), bsType, status, books: [ { bid, bookType } ] } ] }
 *   the lists the user made
 * square?tab=&pagestamp=&boy=&girl=&pub= -> { bookSheetSquare: { pagestamp, expireTime, bookSheetList: [ sheet ],
 *   searchParams: [ { title, type, paramList: [ { id, name, isSelect } ] } ] } }, PAGE_SIZE a page;
 *   tab 1 (newest) newest first, 3 (hottest) most collected first, 2 (classics) as stored; the filter has a header for
 *   each channel (type 1 boy, 2 girl, 3 pub) with its 全部 (id 0) and the categories of its books (ids counting the
 *   store's categories from 1); the ids chosen under the channel's key mark it selected and keep the lists holding
 *   such a book (all lists while none is chosen)
 * author?authorId=, user?userId= -> { booksheetInfos: { pagestamp: 0, bookSheet: [ sheet ] } } the lists the user made
 * topic?tid= -> { pagestamp: 0, atoms: [ { actid, name, intro, picurl, qurl } ] } one topic per list, opening it
 * mycollection -> { booksheetInfos: { pagestamp: 0, bookSheet: [ sheet ] } } the lists the user collected, last collected first
 * include?bid=&bookType=&dataType=&pagestamp= -> { booksheetInfos: { pagestamp: 0, bookSheet: [ sheet ] } } the lists
 *   that hold the book
 * sheet: { id, sheetName, sheetIntro, creator: { name, icon, haveHonor }, storeNum ("2收藏"), bookNum, bids: [ { bid, type } ] }
 */
public class BookListPageFamily extends Family {

    static final int PAGE_SIZE = 10;

    static final String[][] CHANNELS = {{"boy", "男生"}, {"girl", "女生"}, {"pub", "出版"}};

    public BookListPageFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        List<Store.BookList> lists;
        synchronized (store) {
            lists = new ArrayList<Store.BookList>(store.bookLists.values());
        }
        if ("mine".equals(request.action)) {
            JSONArray sheets = new JSONArray();
            for (Store.BookList list : lists) {
                if (list.owner != request.uid()) {
                    continue;
                }
                JSONArray books = new JSONArray();
                for (long[] b : list.books) {
                    books.put(new JSONObject().put("bid", b[0]).put("bookType", b[1]));
                }
                sheets.put(new JSONObject().put("bsid", list.bsid).put("bsName", list.name).put("bsIntro", list.intro)
                        .put("lastUpdateTime", list.updateTime).put("bsType", 0).put("status", 1).put("books", books));
            }
            return Answer.json(ok("code", 0, "limitCreateNum", 20, "maxAddBooksNum", 50, "todayLimitSubNum", 5,
                    "todaySubNum", 0, "actLimitCreateNum", 20, "bookSheetList", sheets));
        } else if ("square".equals(request.action)) {
            final String tab = request.param("tab", "2");
            List<String> categories = new ArrayList<String>();
            synchronized (store) {
                for (Store.Book book : store.books.values()) {
                    if (!categories.contains(book.category)) {
                        categories.add(book.category);
                    }
                }
            }
            JSONArray searchParams = new JSONArray();
            List<long[]> chosen = new ArrayList<long[]>();
            for (int channel = 1; channel <= CHANNELS.length; channel++) {
                List<String> picked = java.util.Arrays.asList(request.param(CHANNELS[channel - 1][0], "").split(","));
                List<Long> ids = new ArrayList<Long>(java.util.Collections.singleton(0L));
                for (Store.Book book : store.booksOf(channel)) {
                    long id = categories.indexOf(book.category) + 1;
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
                JSONArray options = new JSONArray();
                for (long id : ids) {
                    boolean selected = picked.contains(String.valueOf(id));
                    if (selected) {
                        chosen.add(new long[]{channel, id});
                    }
                    options.put(new JSONObject().put("id", id).put("isSelect", selected)
                            .put("name", id == 0 ? CHANNELS[channel - 1][1] + "全部" : categories.get((int) id - 1)));
                }
                searchParams.put(new JSONObject().put("title", CHANNELS[channel - 1][1]).put("type", channel).put("paramList", options));
            }
            for (java.util.Iterator<Store.BookList> it = lists.iterator(); it.hasNext() && !chosen.isEmpty(); ) {
                if (!holdsChosen(it.next(), chosen, categories)) {
                    it.remove();
                }
            }
            if ("1".equals(tab)) {
                java.util.Collections.reverse(lists);
            } else if ("3".equals(tab)) {
                java.util.Collections.sort(lists, new java.util.Comparator<Store.BookList>() {
                    @Override
                    public int compare(Store.BookList a, Store.BookList b) {
                        return collectors(b) - collectors(a);
                    }
                });
            }
            int page = (int) Math.max(1, request.longParam("pagestamp", 1));
            int from = (page - 1) * PAGE_SIZE;
            JSONArray sheets = new JSONArray();
            for (int i = from; i < lists.size() && i < from + PAGE_SIZE; i++) {
                sheets.put(sheet(lists.get(i)));
            }
            int next = from + PAGE_SIZE < lists.size() ? page + 1 : 0;
            return Answer.json(ok("bookSheetSquare", new JSONObject().put("pagestamp", next).put("expireTime", 0)
                    .put("bookSheetList", sheets).put("searchParams", searchParams)));
        } else if ("author".equals(request.action) || "user".equals(request.action)) {
            long owner = request.longParam("author".equals(request.action) ? "authorId" : "userId", -1);
            JSONArray sheets = new JSONArray();
            for (Store.BookList list : lists) {
                if (list.owner == owner) {
                    sheets.put(sheet(list));
                }
            }
            return Answer.json(ok("booksheetInfos", new JSONObject().put("pagestamp", 0).put("bookSheet", sheets)));
        } else if ("topic".equals(request.action)) {
            JSONArray atoms = new JSONArray();
            for (Store.BookList list : lists) {
                atoms.put(new JSONObject().put("actid", list.bsid).put("name", list.name).put("intro", list.intro)
                        .put("picurl", "").put("qurl", "uniteqqgreader://nativepage/booklist/detail?bid=" + list.bsid));
            }
            return Answer.json(ok("pagestamp", 0, "atoms", atoms));
        } else if ("mycollection".equals(request.action)) {
            List<Long> collected;
            synchronized (store) {
                collected = new ArrayList<Long>(store.user(request.uid()).collectedLists);
            }
            JSONArray sheets = new JSONArray();
            for (int i = collected.size() - 1; i >= 0; i--) {
                Store.BookList list = store.bookLists.get(collected.get(i));
                if (list != null) {
                    sheets.put(sheet(list));
                }
            }
            return Answer.json(ok("booksheetInfos", new JSONObject().put("pagestamp", 0).put("bookSheet", sheets)));
        } else if ("include".equals(request.action)) {
            long bid = request.longParam("bid", -1);
            JSONArray sheets = new JSONArray();
            for (Store.BookList list : lists) {
                for (long[] b : list.books) {
                    if (b[0] == bid) {
                        sheets.put(sheet(list));
                        break;
                    }
                }
            }
            return Answer.json(ok("booksheetInfos", new JSONObject().put("pagestamp", 0).put("bookSheet", sheets)));
        }
        return null;
    }

    /** whether the list holds a book of a chosen channel ({ channel, category id, 0: any }) */
    private boolean holdsChosen(Store.BookList list, List<long[]> chosen, List<String> categories) {
        for (long[] b : list.books) {
            Store.Book book = store.books.get(b[0]);
            for (long[] c : chosen) {
                if (book != null && book.channels.contains((int) c[0]) && (c[1] == 0 || categories.indexOf(book.category) + 1 == c[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private int collectors(Store.BookList list) {
        int n = 0;
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (u.collectedLists.contains(list.bsid)) {
                    n++;
                }
            }
        }
        return n;
    }

    private JSONObject sheet(Store.BookList list) throws Exception {
        JSONArray bids = new JSONArray();
        for (long[] b : list.books) {
            bids.put(new JSONObject().put("bid", b[0]).put("type", b[1]));
        }
        return new JSONObject().put("id", list.bsid).put("sheetName", list.name).put("sheetIntro", list.intro)
                .put("creator", new JSONObject().put("name", store.user(list.owner).nick).put("icon", "").put("haveHonor", 0))
                .put("storeNum", collectors(list) + "收藏").put("bookNum", list.books.size()).put("bids", bids);
    }
}
