package server;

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
 * gdt/effect?action_id=&amp;... -> kept in the store's effect reports, answers ok.
 */
public class AdsFamily extends Family {

    /** What the ad jobs read from and write to the store. */
    public static class Data {
        /** apps that ads promote: package name -> app name */
        public final Map<String, String> apps = new LinkedHashMap<String, String>();
        /** effect reports of the app downloads: { action id, the report's query } */
        public final List<String[]> effects = new ArrayList<String[]>();

        Data() {
            apps.put("com.example.tidewatch", "Tide Watch");
        }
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
        return null;
    }
}
