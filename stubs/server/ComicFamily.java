/*
 * Serves the comic pages by matching the request's action against fixed names and building JSON
 * from the store's comics, coupon packages, purchases and barrages; null is returned when no
 * action matches. Whether a section is locked comes from locked(), which both the directory and
 * section answers use, and buyinfo counts locked sections by calling answer() again with a
 * directory request made by withAction. Writes to the store's shared lists happen inside
 * synchronized (store) blocks.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /comic/...: comics (and /h5/comic/, the coupon page).
 * comicDetail?comicId= -> { code: 0, comicId, title, author, intro, sectionCount }
 * readend?comicId= -> { code: 0, data: [modules] }: 1 the comic's state, 2 one comic to read next,
 *   3 the other comics (code -1 for an unknown comic)
 * coupon -> { code: 0, data: [{ templateType: 2, giftType: 1, packageList }, { templateType: 3 ... }] }:
 *   the packages, each with btnStatus 1 (collect) or 2 (collected by this user), packageReceiveNum (the
 *   readers who collected it) and packageProcess (their share of its total, in percent), and a comic to read
 *   for a coupon (btnStatus 0, readTime 0)
 * coupon/collect?pid=&giftType= -> code 0, or 3004 when the user has it, 3007 for no such package
 * coupon/entry?bid= -> { code: 0, data: { imageUrl, upWord, downWord, haveGift, taskBid, qurl } }
 * coupon/report?taskType= -> code 0; the report is kept
 * store -> { code: 0, columns: [...] }: the comic tab's columns, each a card (templateType) over comics
 * column?actionId= -> { code: 0, data: { info: { id, subTitle }, bookList } }: column 1 all comics, 2 the
 *   finished ones (any other: an empty list)
 * topic?position= -> { code: 0, data: { topics } }: a topic for each comic, from position on (no topics key
 *   when there is none)
 * directory?comicId= -> { code: 0, comicId, chapters: [ { sectionId, title, index, locked, pictureCount ... } ] }:
 *   sections 1..n; one past the comic's free sections is locked unless the user bought it
 * section?comicId=&sectionId=&uin= -> { code: 0, data: { comicId, sectionId, chapterName, type: 2, sdkComicId,
 *   sdkSectionId, pictureCount } } (its pictures come from the content service), code 3 for a locked
 *   section, -1 for none
 * sdk/pictures?comicId=&sectionId= -> { status: 2, pics: [ { url, width, height, id } ] } (the content
 *   service of the comic SDK's stand-in; status 0 for no such section)
 * pic?comicId=&sectionId=&picId= -> a PNG, one colour a picture; comicPicWatched?... -> code 0, kept
 * buyinfo?comicId= -> { id, title, packageSize, totalPrice (10 a locked section), payType, fullChapterList }
 * danmu?comicId=&sectionId=&picId=&num=&lastDanmuId= -> { code: 0, data: { comicId, sectionId, picId, isEnd,
 *   barrageList: [ { danmuId, content, uin, frontColor ... } ] } }: a picture's barrages, num of them after lastDanmuId
 * danmu/send?comicId=&sectionId=&picId=&content=&color=&uin= -> { code: 0, danmuId }; the barrage is kept
 * pay?comicId=&sections=&price=&payMode= -> billing: the purchase is kept as asked and answered unpaid
 *   (code 2, the sections stay locked)
 */
public class ComicFamily extends Family {

    /** pictures a section */
    private static final int PICTURES = 3;

    public ComicFamily(Store store) {
        super(store);
        accountActions("/comic/pay", "/comic/danmu/send", "/comic/coupon/collect", "/h5/comic/coupon/collect", "/comic/coupon/report");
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
            JSONObject data = new JSONObject();
            return Answer.json(code(0, "").put("data", topics.length() == 0 ? data : data.put("topics", topics)));
        }
        if ("directory".equals(request.action)) {
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            if (comic == null) {
                return Answer.json(code(-1, "no such comic"));
            }
            JSONArray chapters = new JSONArray();
            for (int i = 1; i <= comic.sectionCount; i++) {
                chapters.put(new JSONObject().put("comicId", String.valueOf(comic.id)).put("sectionId", String.valueOf(i))
                        .put("title", "\u7b2c" + i + "\u8bdd").put("index", i - 1).put("unit", "\u8bdd")
                        .put("locked", locked(request.uid(), comic, i)).put("downloaded", false).put("pictureCount", PICTURES));
            }
            return Answer.json(code(0, "").put("comicId", String.valueOf(comic.id)).put("chapters", chapters));
        }
        if ("section".equals(request.action)) {
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            int section = (int) request.longParam("sectionId", -1);
            if (comic == null || section < 1 || section > comic.sectionCount) {
                return Answer.json(code(-1, "no such section"));
            }
            if (locked(request.uid(), comic, section)) {
                return Answer.json(code(3, "\u672c\u8bdd\u9700\u8981\u8d2d\u4e70\u540e\u9605\u8bfb"));
            }
            return Answer.json(code(0, "\u6210\u529f").put("msg", "\u6210\u529f").put("data", new JSONObject()
                    .put("comicId", String.valueOf(comic.id)).put("sectionId", String.valueOf(section))
                    .put("chapterName", "\u7b2c" + section + "\u8bdd").put("chapterIndex", section - 1).put("type", 2)
                    .put("sdkComicId", String.valueOf(comic.id)).put("sdkSectionId", String.valueOf(section))
                    .put("pictureCount", PICTURES)));
        }
        if ("sdk/pictures".equals(request.action)) {
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            long section = request.longParam("sectionId", -1);
            JSONArray pics = new JSONArray();
            if (comic != null && section >= 1 && section <= comic.sectionCount) {
                for (int i = 1; i <= PICTURES; i++) {
                    pics.put(new JSONObject().put("id", i).put("width", 300).put("height", 400)
                            .put("url", "http://" + request.headers.get("host") + "/comic/pic?comicId=" + comic.id + "&sectionId=" + section + "&picId=" + i));
                }
            }
            return Answer.json(new JSONObject().put("status", pics.length() > 0 ? 2 : 0).put("pics", pics));
        }
        if ("pic".equals(request.action)) {
            return Answer.png(300, 400, java.awt.Color.HSBtoRGB((request.longParam("sectionId", 0) * 7 + request.longParam("picId", 0)) / 24f, 0.5f, 0.9f));
        }
        if ("comicPicWatched".equals(request.action)) {
            synchronized (store) {
                store.comicPicsWatched.add(request.param("comicId", "") + "/" + request.param("sectionId", "") + "/"
                        + request.param("picId", ""));
            }
            return Answer.json(code(0, ""));
        }
        if ("buyinfo".equals(request.action)) {
            JSONObject directory = new JSONObject(answer(withAction(request, "directory")).body);
            JSONArray chapters = directory.optJSONArray("chapters");
            int locked = 0;
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                locked += chapters.getJSONObject(i).optBoolean("locked") ? 1 : 0;
            }
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            return Answer.json(new JSONObject().put("id", request.param("comicId", "")).put("title", comic == null ? "" : comic.title)
                    .put("packageSize", "10").put("discount", 100).put("totalPrice", locked * 10).put("buyType", 1)
                    .put("payType", 1).put("fullChapterList", chapters == null ? new JSONArray() : chapters));
        }
        if ("pay".equals(request.action)) {
            synchronized (store) {
                store.comicPayAsks.add(request.uid() + "/" + request.param("comicId", "") + "/" + request.param("sections", ""));
            }
            return Answer.json(code(2, "\u652f\u4ed8\u672a\u5b8c\u6210").put("msg", "\u652f\u4ed8\u672a\u5b8c\u6210")
                    .put("data", new JSONObject().put("comicId", request.param("comicId", ""))));
        }
        if ("danmu".equals(request.action)) {
            return Answer.json(code(0, "").put("data", danmuPage(request)));
        }
        if ("danmu/send".equals(request.action)) {
            String content = request.param("content", "");
            if (content.isEmpty()) {
                return Answer.json(code(-1, "empty barrage"));
            }
            String id;
            synchronized (store) {
                id = String.valueOf(store.newId());
                store.comicDanmu.add(new String[]{request.param("comicId", "") + "/" + request.param("sectionId", "") + "/"
                        + request.param("picId", ""), id, content, request.param("uin", ""), request.param("color", "")});
            }
            return Answer.json(code(0, "").put("danmuId", id));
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

    private JSONObject danmuPage(Request request) throws Exception {
        String comicId = request.param("comicId", "");
        String sectionId = request.param("sectionId", "");
        String picId = request.param("picId", "");
        String after = request.param("lastDanmuId", "");
        long num = request.longParam("num", 50);
        JSONArray list = new JSONArray();
        boolean end = true;
        synchronized (store) {
            boolean started = after.isEmpty();
            for (String[] danmu : store.comicDanmu) {
                if (!danmu[0].equals(comicId + "/" + sectionId + "/" + picId)) {
                    continue;
                }
                if (!started) {
                    started = danmu[1].equals(after);
                    continue;
                }
                if (list.length() == num) {
                    end = false;
                    break;
                }
                list.put(new JSONObject().put("comicId", comicId).put("sectionId", sectionId).put("picId", picId)
                        .put("danmuId", danmu[1]).put("content", danmu[2]).put("uin", danmu[3]).put("frontColor", danmu[4]));
            }
        }
        return new JSONObject().put("comicId", comicId).put("sectionId", sectionId).put("picId", picId)
                .put("isEnd", end).put("barrageList", list);
    }

    private static Request withAction(Request request, String action) {
        Request other = new Request();
        other.method = request.method;
        other.action = action;
        other.params = request.params;
        other.headers = request.headers;
        return other;
    }

    private boolean locked(long uid, Store.Comic comic, int section) {
        synchronized (store) {
            return section > comic.freeSections && !store.comicPurchases.contains(uid + "/" + comic.id + "/" + section);
        }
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
                    .put("taskName", pack.taskName).put("itemName", pack.itemName).put("itemCount", pack.itemCount)
                    .put("packageDesc", pack.itemCount + " x " + pack.itemName)
                    .put("btnStatus", has ? 2 : 1).put("btnDesc", has ? "Collected" : "Collect")
                    .put("packageReceiveNum", pack.collectedBy.size()).put("packageProcess", pack.collectedBy.size() * 100 / pack.total));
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
