package com.qq.e.downloader;

/**
 * A download request: the file's URL (a()) and the id the download service keeps it under, which
 * is also the downloaded file's name (b(); set with a(String)).
 */
public class c_2 {
    private final String url;
    private String downloadId;

    public c_2(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }

    public void a(String downloadId) {
        this.downloadId = downloadId;
    }

    /** The id; without one, the encoded URL. */
    public String b() {
        return downloadId != null ? downloadId : com.qq.e.downloader.a.c_2.encode(url);
    }
}
