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
 *   404 for a show the store doesn't hold.
 */
public class AdsFamily extends Family {

    /** What the ad jobs read from and write to the store. */
    public static class Data {
        /** apps that ads promote: package name -> app name */
        public final Map<String, String> apps = new LinkedHashMap<String, String>();
        /** effect reports of the app downloads: { action id, the report's query } */
        public final List<String[]> effects = new ArrayList<String[]>();

        /** ended live shows by id */
        public final Map<Integer, LiveShow> shows = new LinkedHashMap<Integer, LiveShow>();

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
        }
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

    private static JSONObject count(long n) throws Exception {
        return n >= 10000 ? new JSONObject().put("number", String.format(java.util.Locale.US, "%.1f", n / 10000.0)).put("unit", "w")
                : new JSONObject().put("number", String.valueOf(n)).put("unit", "");
    }

    public AdsFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        Data data = store.ads;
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
