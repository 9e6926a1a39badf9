package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * /ads/...: what the ad jobs ask for.
 * gdt/apk/&lt;package&gt;.apk -> the APK of an app that an ad promotes (a zip holding its AndroidManifest.xml),
 *   404 for an app the store doesn't hold;
 * gdt/effect?action_id=&amp;... -> kept in the store's effect reports, answers ok;
 * live/hostend?liveId= -> the host's figures of an ended show (HostEndInfo), its member and admire counts
 *   written with a unit from 10,000 on; live/memberend?liveId= -> the host and the host's books (MemberEndPage);
 *   404 for a show the store doesn't hold; live/member?memberId= -> a room member's card (MemberDetail),
 *   live/author?userId= -> an author's books (AuthorDetail), 404 for one the store doesn't hold;
 *   live/room?... -> the page of a live room (the live video itself is not served).
 * tad/lview (POST, the splash ad's lview JSON) -> adtype 2 (preload): the store's splash orders and the
 *   index of the "splash" channel (their oids and uoids in turn); adtype 3 (real time): the index holding the
 *   first of the slot's cached uoids ("uoid", comma-separated) that the store still runs, else the empty uoid;
 * tad/img/&lt;oid&gt;.png -> the order's image (a PNG of one colour); tad/vinfo?vids=a|b -> the files of the
 *   store's splash videos among them; tad/report (POST) -> kept in the store's splash reports, answers ok;
 *   tad/landing?oid= -> the landing page of a splash order or canvas ad (a page under its title), 404 for another;
 *   tad/config (POST) -> the ad configuration's XML (its mind URL and the store's values in its extra section),
 *   its MD5 in the sdk-xml-check header (or the store's configCheck in its place).
 * canvas?oid= -> a canvas ad's JSON for LNView ({title, vertical, root}: a PageView whose pages are frames of
 *   their text and button, 360dp wide as a phone's screen is), 404 for one the store doesn't hold;
 *   canvas/monitor (POST) -> kept in the store's canvas reports, answers ok; canvas/mind?oid=&amp;actid=&amp;...
 *   -> kept in the store's mind pings, answers ok.
 */
public class AdsFamily extends Family {

    /** What the ad jobs read from and write to the store. */
    public static class Data {
        /** apps that ads promote: package name -> app name */
        public final Map<String, String> apps = new LinkedHashMap<String, String>();
        /** effect reports of the app downloads: { action id, the report's query } */
        public final List<String[]> effects = new ArrayList<String[]>();

        /** the splash ads (TAD) that the ad server runs, in play order */
        public final List<SplashOrder> splashOrders = new ArrayList<SplashOrder>();
        /** splash videos by vid: their file's URL path under the server */
        public final Map<String, String> splashVideos = new LinkedHashMap<String, String>();
        /** the splash ad's posted reports */
        public final List<String> splashReports = new ArrayList<String>();

        /** canvas ads by oid */
        public final Map<String, CanvasAd> canvases = new LinkedHashMap<String, CanvasAd>();
        /** the canvas ads' posted monitor reports */
        public final List<String> canvasReports = new ArrayList<String>();
        /** the canvas ads' mind pings: { oid, action id } */
        public final List<String[]> mindPings = new ArrayList<String[]>();

        /** the ad configuration's values by name (beside the mind URL it always gives) */
        public final Map<String, String> config = new LinkedHashMap<String, String>();
        /** the configuration's sdk-xml-check header: null sends the MD5 of its text */
        public String configCheck;

        /** ended live shows by id */
        public final Map<Integer, LiveShow> shows = new LinkedHashMap<Integer, LiveShow>();
        /** live room members by id */
        public final Map<String, RoomMember> members = new LinkedHashMap<String, RoomMember>();

        Data() {
            apps.put("com.example.tidewatch", "Tide Watch");
            LiveShow show = new LiveShow();
            show.id = 7;
            show.authorId = "501";
            show.hostName = "Ada Moor";
            show.authorLevel = 5;
            show.minutes = 95;
            show.members = 12800;
            show.admires = 640;
            show.income = 320;
            show.books = new long[]{1001};
            shows.put(show.id, show);
            RoomMember member = new RoomMember();
            member.id = "2001";
            member.gender = 1;
            member.monthStatus = 1;
            member.vipLevel = 3;
            member.rankLevel = 6;
            member.readTime = 90L * 60 * 1000;
            member.praiseCount = 42;
            member.contribution = 150;
            members.put(member.id, member);
            CanvasAd canvas = new CanvasAd();
            canvas.oid = "9001";
            canvas.title = "Winter reading";
            canvas.pages.add(new String[]{"Read all winter", "#FFF3E9D2", "Learn more", "ads/tad/landing?oid=9001"});
            canvas.pages.add(new String[]{"Seven days free", "#FFD2E3F3", null, null});
            canvases.put(canvas.oid, canvas);
        }
    }

    /** A canvas ad: its pages, each { text, background colour, button title or null, the button's link }. */
    public static class CanvasAd {
        public String oid;
        public String title;
        public boolean vertical = true;
        public final List<String[]> pages = new ArrayList<String[]>();
    }

    /** A splash ad order: an image (subType 0) or video (1) shown for some seconds, opening url on a click. */
    public static class SplashOrder {
        public String oid;
        public String uoid;
        public int subType;
        public String playVid = "";
        public String title;
        public String url = "";
        public int timelife = 3;
        /** 0 CPM (asked for in real time), 1 CPD */
        public int priceMode;
        public int color = 0xFF3366CC;
    }

    /** An ended live show of an author. */
    public static class LiveShow {
        public int id;
        public String authorId;
        public String hostName;
        public String hostAvatar = "";
        public int authorLevel;
        public int minutes;
        public long members;
        public long admires;
        public long income;
        public long[] books = new long[0];
    }

    /** A member of a live room: state 5 and up is shut up; role 1 an admin, 2 the host. */
    public static class RoomMember {
        public String id;
        public int state;
        public int role;
        public int gender;
        public int monthStatus;
        public int vipLevel;
        public int rankLevel;
        public long readTime;
        public long praiseCount;
        public long contribution;
    }

    private Answer liveCard(Request request, Data data) throws Exception {
        if ("live/member".equals(request.action)) {
            RoomMember m;
            synchronized (store) {
                m = data.members.get(request.param("memberId", ""));
            }
            if (m == null) {
                return Answer.error(404, "no such member");
            }
            return Answer.json(new JSONObject().put("state", m.state).put("role", m.role).put("gender", m.gender)
                    .put("monthStatus", m.monthStatus).put("vipLevel", m.vipLevel).put("rankLevel", m.rankLevel)
                    .put("readTime", m.readTime).put("praiseCount", m.praiseCount).put("contribution", m.contribution));
        }
        if ("live/author".equals(request.action)) {
            String userId = request.param("userId", "");
            JSONArray books = new JSONArray();
            boolean known = false;
            synchronized (store) {
                for (LiveShow show : data.shows.values()) {
                    if (show.authorId.equals(userId)) {
                        known = true;
                        for (long bid : show.books) {
                            Store.Book book = store.books.get(bid);
                            if (book != null) {
                                books.put(new JSONObject().put("bookId", bid).put("title", book.title).put("cover", ""));
                            }
                        }
                        break;
                    }
                }
            }
            return known ? Answer.json(new JSONObject().put("bookList", books)) : Answer.error(404, "no such author");
        }
        if ("live/room".equals(request.action)) {
            return Answer.bytes("text/html; charset=utf-8", ("<html><body><h1>Live room</h1><p>" + request.params
                    + "</p></body></html>").getBytes("UTF-8"));
        }
        return null;
    }

    private static JSONObject count(long n) throws Exception {
        return n >= 10000 ? new JSONObject().put("number", String.format(java.util.Locale.US, "%.1f", n / 10000.0)).put("unit", "w")
                : new JSONObject().put("number", String.valueOf(n)).put("unit", "");
    }

    /** This server's root as the request reached it. */
    private static String root(Request request) {
        return "http://" + request.headers.get("host") + "/";
    }

    private Answer canvas(Request request, Data data) throws Exception {
        if ("canvas/monitor".equals(request.action)) {
            synchronized (store) {
                data.canvasReports.add(request.body);
            }
            return Answer.json(ok());
        }
        if ("canvas/mind".equals(request.action)) {
            synchronized (store) {
                data.mindPings.add(new String[]{request.param("oid", ""), request.param("actid", "")});
            }
            return Answer.json(ok());
        }
        JSONArray pages = new JSONArray();
        CanvasAd ad;
        synchronized (store) {
            ad = data.canvases.get(request.param("oid", ""));
            for (String[] page : ad == null ? new ArrayList<String[]>() : ad.pages) {
                JSONArray views = new JSONArray().put(new JSONObject().put("type", "TextView")
                        .put("props", new JSONObject().put("text", page[0]).put("textColor", "#FF202020")));
                if (page[2] != null) {
                    views.put(new JSONObject().put("type", "ButtonLayout").put("props", new JSONObject()
                            .put("title", page[2]).put("clickUrl", root(request) + page[3])));
                }
                pages.put(new JSONObject().put("type", "FrameLayout").put("props", new JSONObject()
                        .put("background", page[1]).put("padding", 24).put("width", 360).put("height", 300).put("subviews", views)));
            }
        }
        if (ad == null) {
            return Answer.error(404, "no such canvas ad");
        }
        return Answer.json(new JSONObject().put("title", ad.title).put("vertical", ad.vertical)
                .put("root", new JSONObject().put("type", "PageView").put("props", new JSONObject()
                        .put("rootBackground", "#FFFFFFFF").put("subviews", pages))));
    }

    private JSONObject splashIndex(List<SplashOrder> orders) throws Exception {
        JSONArray oids = new JSONArray();
        JSONArray uoids = new JSONArray();
        JSONArray serverData = new JSONArray();
        for (SplashOrder o : orders) {
            oids.put(o.oid);
            uoids.put(o.uoid);
            serverData.put("sd-" + o.oid);
        }
        return new JSONObject().put("channel", "splash").put("loc", "lv-sp").put("oids", oids).put("uoids", uoids)
                .put("serverDatas", serverData);
    }

    private Answer splash(Request request, Data data) throws Exception {
        if ("tad/landing".equals(request.action)) {
            String oid = request.param("oid", "");
            synchronized (store) {
                String title = data.canvases.containsKey(oid) ? data.canvases.get(oid).title : null;
                for (SplashOrder o : data.splashOrders) {
                    if (o.oid.equals(oid)) {
                        title = o.title;
                    }
                }
                if (title != null) {
                    return Answer.bytes("text/html; charset=utf-8", ("<html><head><title>" + title
                            + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes("UTF-8"));
                }
            }
            return Answer.error(404, "no such order");
        }
        if ("tad/config".equals(request.action)) {
            StringBuilder xml = new StringBuilder("<root><config><expiredtime>86400</expiredtime></config><server><config>")
                    .append(root(request)).append("ads/tad/config</config></server><extra><mindUrl>").append(root(request))
                    .append("ads/canvas/mind?</mindUrl>");
            String check;
            synchronized (store) {
                for (Map.Entry<String, String> e : data.config.entrySet()) {
                    xml.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
                            .append("</").append(e.getKey()).append('>');
                }
                check = data.configCheck;
            }
            xml.append("</extra></root>");
            Answer answer = new Answer(200, "text/xml; charset=utf-8", xml.toString());
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(xml.toString().getBytes("UTF-8"))) {
                md5.append(String.format("%02x", b & 0xFF));
            }
            answer.headers.put("sdk-xml-check", check != null ? check : md5.toString());
            return answer;
        }
        if ("tad/lview".equals(request.action)) {
            JSONObject body = new JSONObject(request.body);
            JSONObject slot = body.getJSONArray("slot").getJSONObject(0);
            JSONArray orders = new JSONArray();
            List<SplashOrder> index = new ArrayList<SplashOrder>();
            synchronized (store) {
                if (body.optInt("adtype") == 2) {
                    for (SplashOrder o : data.splashOrders) {
                        orders.put(new JSONObject().put("oid", o.oid).put("uoid", o.uoid).put("subType", o.subType)
                                .put("resourceUrl0", root(request) + "ads/tad/img/" + o.oid + ".png")
                                .put("playVid", o.playVid).put("title", o.title).put("url", o.url)
                                .put("timelife", o.timelife).put("videoTimeLife", o.timelife).put("priceMode", o.priceMode));
                        index.add(o);
                    }
                } else {
                    for (String uoid : slot.optString("uoid").split(",")) {
                        for (SplashOrder o : data.splashOrders) {
                            if (index.isEmpty() && o.uoid.equals(uoid)) {
                                index.add(o);
                            }
                        }
                    }
                }
            }
            JSONObject answer = new JSONObject().put("orders", orders);
            if (index.isEmpty() && body.optInt("adtype") == 3) {
                SplashOrder none = new SplashOrder();
                none.oid = "55";
                none.uoid = "NwAAAAAAAAA=";
                index.add(none);
            }
            return Answer.json(answer.put("index", new JSONArray().put(splashIndex(index))));
        }
        if (request.action.startsWith("tad/img/") && request.action.endsWith(".png")) {
            String oid = request.action.substring("tad/img/".length(), request.action.length() - 4);
            Integer color = null;
            synchronized (store) {
                for (SplashOrder o : data.splashOrders) {
                    if (o.oid.equals(oid)) {
                        color = o.color;
                    }
                }
            }
            if (color == null) {
                return Answer.error(404, "no such splash order: " + oid);
            }
            return Answer.png(360, 640, color);
        }
        if ("tad/vinfo".equals(request.action)) {
            JSONArray videos = new JSONArray();
            synchronized (store) {
                for (String vid : request.param("vids", "").split("\\|")) {
                    String path = data.splashVideos.get(vid);
                    if (path != null) {
                        videos.put(new JSONObject().put("vid", vid).put("url", root(request) + path));
                    }
                }
            }
            return Answer.json(new JSONObject().put("videos", videos));
        }
        if ("tad/report".equals(request.action)) {
            synchronized (store) {
                data.splashReports.add(request.body);
            }
            return Answer.json(ok());
        }
        return null;
    }

    public AdsFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Data data = store.ads;
        if (request.action.startsWith("tad/")) {
            return splash(request, data);
        }
        if (request.action.startsWith("canvas")) {
            return canvas(request, data);
        }
        if (request.action.startsWith("gdt/apk/") && request.action.endsWith(".apk")) {
            String pkg = request.action.substring("gdt/apk/".length(), request.action.length() - 4);
            String name;
            synchronized (store) {
                name = data.apps.get(pkg);
            }
            if (name == null) {
                return Answer.error(404, "no such app: " + pkg);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\" label=\"" + name + "\"/>").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return Answer.bytes("application/vnd.android.package-archive", out.toByteArray());
        }
        if ("gdt/effect".equals(request.action)) {
            synchronized (store) {
                data.effects.add(new String[]{request.param("action_id", ""), String.valueOf(request.params)});
            }
            return Answer.json(ok());
        }
        Answer card = liveCard(request, data);
        if (card != null) {
            return card;
        }
        if (request.action.startsWith("live/")) {
            LiveShow show;
            synchronized (store) {
                show = data.shows.get((int) request.longParam("liveId", -1));
            }
            if (show == null) {
                return Answer.error(404, "no such live show");
            }
            if ("live/hostend".equals(request.action)) {
                return Answer.json(new JSONObject().put("name", show.hostName).put("avatarUrl", show.hostAvatar)
                        .put("authorLevel", show.authorLevel)
                        .put("liveTime", String.format(java.util.Locale.US, "%02d:%02d", show.minutes / 60, show.minutes % 60))
                        .put("memberCount", count(show.members)).put("admireCount", count(show.admires))
                        .put("income", show.income).put("authorId", show.authorId).put("authorName", show.hostName)
                        .put("authorIcon", show.hostAvatar));
            }
            if ("live/memberend".equals(request.action)) {
                JSONArray books = new JSONArray();
                synchronized (store) {
                    for (long bid : show.books) {
                        Store.Book book = store.books.get(bid);
                        if (book != null) {
                            books.put(new JSONObject().put("bookId", bid).put("title", book.title).put("cover", ""));
                        }
                    }
                }
                return Answer.json(new JSONObject().put("authorId", show.authorId).put("authorName", show.hostName)
                        .put("authorIcon", show.hostAvatar).put("bookList", books));
            }
        }
        return null;
    }
}
