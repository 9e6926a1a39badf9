package com.qq.e.downloader.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a download URL into a name the download service can keep a file under.
 */
public class c_2 {
    public static String encode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
