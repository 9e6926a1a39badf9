package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /comic/...: comics (and /h5/comic/, the coupon page).
 * comicDetail?comicId= -> { code: 0, comicId, title, author, intro, sectionCount }
 * readend?comicId= -> { code: 0, data: [modules] }: 1 the comic's state, 2 one comic to read next,
 *   3 the other comics (code -1 for an unknown comic)
 * coupon -> { code: 0, data: [{ templateType: 2, giftType: 1, packageList }, { templateType: 3 ... }] }:
 *   the packages, each with btnStatus 1 (collect) or 2 (collected by this user), and a comic to read
 *   for a coupon (btnStatus 0, readTime 0)
 * coupon/collect?pid=&giftType= -> code 0, or 3004 when the user has it, 3007 for no such package
 * coupon/entry?bid= -> { code: 0, data: { imageUrl, upWord, downWord, haveGift, taskBid, qurl } }
 * coupon/report?taskType= -> code 0; the report is kept
 * store -> { code: 0, columns: [...] }: the comic tab's columns, each a card (templateType) over comics
 * column?actionId= -> { code: 0, data: { info: { id, subTitle }, bookList } }: column 1 all comics, 2 the
 *   finished ones (any other: an empty list)
 * topic?position= -> { code: 0, data: { topics } }: a topic for each comic, from position on
 */
public class ComicFamily extends Family {

    public ComicFamily(Store store) {
        super(store);
    }

    private static JSONObject code(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject brief(Store.Comic comic) throws Exception {
        return new JSONObject().put("cid", String.valueOf(comic.id)).put("title", comic.title)
                .put("author", comic.author).put("intro", comic.intro)
                .put("desc", comic.sectionCount + " sections");
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("comicDetail".equals(request.action)) {
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            if (comic == null) {
                return Answer.error(404, "no comic " + request.param("comicId", ""));
            }
            return Answer.json(new JSONObject().put("code", 0).put("comicId", comic.id).put("title", comic.title)
                    .put("author", comic.author).put("intro", comic.intro).put("sectionCount", comic.sectionCount));
        }
        if ("readend".equals(request.action)) {
            return Answer.json(readEnd(store.comics.get(request.longParam("comicId", -1))));
        }
        if ("store".equals(request.action)) {
            return Answer.json(storePage());
        }
        if ("column".equals(request.action)) {
            return Answer.json(column(request.param("actionId", "")));
        }
        if ("topic".equals(request.action)) {
            JSONArray topics = new JSONArray();
            int i = 0;
            for (Store.Comic comic : store.comics.values()) {
                if (i++ >= request.longParam("position", 0)) {
                    topics.put(new JSONObject().put("id", String.valueOf(comic.id)).put("title", "About " + comic.title)
                            .put("descr", comic.intro).put("imageUrl", "")
                            .put("actionUrl", "uniteqqgreader://nativepage/book/detail?bid=" + comic.id));
                }
            }
            return Answer.json(code(0, "").put("data", new JSONObject().put("topics", topics)));
        }
        if ("coupon".equals(request.action)) {
            return Answer.json(couponPage(request.uid()));
        }
        if ("coupon/collect".equals(request.action)) {
            Store.CouponPackage pack = store.couponPackages.get(request.param("pid", ""));
            synchronized (store) {
                if (pack == null) {
                    return Answer.json(code(3007, "no such package"));
                }
                if (pack.collectedBy.contains(request.uid())) {
                    return Answer.json(code(3004, "already collected"));
                }
                pack.collectedBy.add(request.uid());
            }
            return Answer.json(code(0, ""));
        }
        if ("coupon/entry".equals(request.action)) {
            boolean gift = false;
            for (Store.CouponPackage pack : store.couponPackages.values()) {
                gift |= !pack.collectedBy.contains(request.uid());
            }
            return Answer.json(code(0, "").put("data", new JSONObject().put("imageUrl", "")
                    .put("upWord", "Coupons").put("downWord", gift ? "A gift waits" : "All collected")
                    .put("haveGift", gift).put("taskBid", request.param("bid", ""))
                    .put("qurl", "uniteqqgreader://nativepage/comic/coupon")));
        }
        if ("coupon/report".equals(request.action)) {
            synchronized (store) {
                store.couponReports.add(new long[]{request.uid(), request.longParam("taskType", 0)});
            }
            return Answer.json(code(0, ""));
        }
        return null;
    }

    private JSONArray comicItems(boolean finishedOnly) throws Exception {
        JSONArray items = new JSONArray();
        for (Store.Comic comic : store.comics.values()) {
            if (!finishedOnly || comic.finished) {
                items.put(new JSONObject().put("bid", comic.id).put("name", comic.title).put("title", comic.title)
                        .put("author", comic.author).put("intro", comic.intro).put("content", comic.intro)
                        .put("desc", comic.sectionCount + " sections").put("chapterCount", comic.sectionCount)
                        .put("isFinished", comic.finished));
            }
        }
        return items;
    }

    private JSONObject storePage() throws Exception {
        JSONArray columns = new JSONArray();
        columns.put(new JSONObject().put("templateType", 9).put("columnId", 100).put("title", "Comics"));
        columns.put(new JSONObject().put("templateType", 2).put("columnId", 101).put("title", "Picked for you")
                .put("hasMore", true).put("moreUrl", "uniteqqgreader://nativepage/feed/comic").put("items", comicItems(false)));
        columns.put(new JSONObject().put("templateType", 3).put("columnId", 102).put("title", "Everyone reads")
                .put("items", comicItems(false)));
        JSONArray offers = comicItems(false);
        for (int i = 0; i < offers.length(); i++) {
            offers.getJSONObject(i).put("priceDesc", "Free today").put("originalPriceDesc", "30 coins");
        }
        columns.put(new JSONObject().put("templateType", 6).put("columnId", 103).put("title", "Free for a day")
                .put("endTime", String.valueOf(System.currentTimeMillis() + 3600000L)).put("items", offers));
        return code(0, "").put("columns", columns);
    }

    private JSONObject column(String id) throws Exception {
        boolean known = "1".equals(id) || "2".equals(id);
        return code(0, "").put("data", new JSONObject().put("info", new JSONObject().put("id", id)
                .put("subTitle", "1".equals(id) ? "All comics" : "2".equals(id) ? "Finished comics" : ""))
                .put("bookList", known ? comicItems("2".equals(id)) : new JSONArray()));
    }

    private JSONObject readEnd(Store.Comic comic) throws Exception {
        if (comic == null) {
            return code(-1, "no such comic");
        }
        JSONArray modules = new JSONArray();
        modules.put(new JSONObject().put("module", 1).put("data", new JSONObject()
                .put("status", comic.finished ? 2 : 1).put("cartoonName", comic.title)
                .put("statusDesc", comic.finished ? comic.title + " is finished" : comic.title + " goes on soon")
                .put("commentDesc", "Read again")));
        JSONArray others = new JSONArray();
        for (Store.Comic other : store.comics.values()) {
            if (other.id != comic.id) {
                others.put(brief(other));
            }
        }
        if (others.length() > 0) {
            modules.put(new JSONObject().put("module", 2).put("title", "Read next").put("subTitle", "Picked for you")
                    .put("data", new JSONArray().put(others.get(0))));
            modules.put(new JSONObject().put("module", 3).put("title", "More comics").put("data", others));
        }
        return code(0, "").put("data", modules);
    }

    private JSONObject couponPage(long uid) throws Exception {
        JSONArray packages = new JSONArray();
        for (Store.CouponPackage pack : store.couponPackages.values()) {
            boolean has = pack.collectedBy.contains(uid);
            packages.put(new JSONObject().put("pid", pack.pid).put("activityId", pack.pid)
                    .put("taskName", pack.itemName).put("itemName", pack.itemName).put("itemCount", pack.itemCount)
                    .put("packageDesc", pack.itemCount + " x " + pack.itemName)
                    .put("btnStatus", has ? 2 : 1).put("btnDesc", has ? "Collected" : "Collect"));
        }
        Store.Comic comic = store.comics.values().iterator().next();
        JSONObject read = new JSONObject().put("pid", "read").put("btnStatus", 0).put("btnDesc", "Read")
                .put("btnQurl", "uniteqqgreader://nativepage/comic/detail?cid=" + comic.id).put("readTime", 0)
                .put("itemCount", 1).put("itemName", "coupon").put("extInfo", brief(comic).put("bid", String.valueOf(comic.id)));
        return code(0, "").put("data", new JSONArray().put(new JSONObject().put("templateType", 2)
                .put("giftType", 1).put("packageList", packages)).put(new JSONObject().put("templateType", 3)
                .put("giftType", 1).put("packageList", new JSONArray().put(read))));
    }
}
