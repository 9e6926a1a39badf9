package com.qq.reader.module.readpage.business.vote.net;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;

/**
 * Keeps the last vote info answer of a book per vote type ("1" recommend, "2" month tickets) in
 * the app's cache folder, so the vote dialog shows it before the fresh answer comes.
 */
public class VoteCacheHandler {

    private static File cacheFile(String voteType, String bookId) {
        return new File(ReaderApplication.getApplicationImp().getCacheDir(), "vote/" + voteType + "_" + bookId);
    }

    /** The cached answer, or null when there is none. */
    public static String getCache(String voteType, String bookId) {
        File file = cacheFile(voteType, bookId);
        return file.exists() ? AppConfig.AppConfigPrefs.readFile(file) : null;
    }

    public static void saveCache(String result, String voteType, String bookId) {
        DisplayUtils.saveStringToFile(cacheFile(voteType, bookId).getPath(), result);
    }
}
