/*
 * Builds batch paragraph-comment URLs, checks whether such a URL's cid/count query covers a given
 * chapter, and asks the native page loader whether a built URL already has a cached file.
 * isCacheMissing passes buildCommentUrl's output to the cache lookup. isCidInRange parses the same
 * bid/uuid/cid/count query layout that buildCommentUrl writes.
 */
package com.qq.reader.module.readpage.business.paragraphcomment;

import android.text.TextUtils;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ParagraphCommentUtils {

    /**
     * Appends the query straight after the configured prefix without adding a '?' of its own, in
     * the order bid, uuid, cid, count; isCidInRange reads cid and count back as a chapter range.
     */
    public static String buildCommentUrl(long bookId, int cid, long uuid, int count) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(((AppConfig3.AppConfigUrls) null).PARAGRAPH_COMMENT_BATCH_URL)
                .append("bid=").append(bookId)
                .append("&uuid=").append(uuid)
                .append("&cid=").append(cid)
                .append("&count=").append(count);
        return urlBuilder.toString();
    }

    // True when the "cid"/"count" query of the url covers the given chapter id.
    public static boolean isCidInRange(String url, int cid) {
        if (!TextUtils.isEmpty(url) && cid > 0) {
            try {
                URL url2 = new URL(url);
                Map paramsMap = URLCenter.getQueryStringMap(url2.getQuery());
                if (paramsMap != null) {
                    // A missing count or cid makes Integer.valueOf throw NumberFormatException,
                    // which is caught so the method returns false; e.g. cid=10&count=3 covers
                    // chapters 10, 11 and 12, and a count of 0 or below covers none.
                    int count = Integer.valueOf((String) paramsMap.get("count")).intValue();
                    int startCid = Integer.valueOf((String) paramsMap.get("cid")).intValue();
                    if (count == 1) {
                        return cid == startCid;
                    } else if (count > 1 && cid >= startCid && cid < startCid + count) {
                        return true;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isCacheMissing(long bookId, int cid, long uuid, int count) {
        File file = NativePageLoader.getInstance().getCacheFile(buildCommentUrl(bookId, cid, uuid, count));
        // Counts as missing both when the loader returns no file and when the returned file is
        // absent on disk.
        return file == null || !file.exists();
    }
}
