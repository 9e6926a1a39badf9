/*
 * Stand-in for the comic content SDK's picture query (com.qq.ac.sdk.api, a shrunk class name), which
 * no registry serves: asks the content service for a section's pictures. The content service is the
 * stand-in server under the one server setting (system property reader.server), path
 * comic/sdk/pictures; its answer { status, pics: [ { url, width, height, id } ] } becomes the SDK's
 * response (status 2: the pictures are there).
 */
package com.qq.ac.sdk.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class b_2 {

    public com.qq.ac.sdk.c.b_2 a(String sectionId, String comicId) throws Exception {
        String root = System.getProperty("reader.server", "http://127.0.0.1:8123/");
        URL url = new URL(root + "comic/sdk/pictures?comicId=" + URLEncoder.encode(String.valueOf(comicId), "UTF-8")
                + "&sectionId=" + URLEncoder.encode(String.valueOf(sectionId), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            List<com.qq.ac.sdk.c.a_2> pics = new ArrayList<com.qq.ac.sdk.c.a_2>();
            JSONArray array = json.optJSONArray("pics");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                pics.add(new com.qq.ac.sdk.c.a_2(p.optString("url"), p.optInt("width"), p.optInt("height"), p.optLong("id")));
            }
            return new com.qq.ac.sdk.c.b_2(json.optInt("status"), pics);
        } finally {
            connection.disconnect();
        }
    }
}
