package com.qq.reader.plugin.audiobook;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.framework.mark.Mark;

import java.util.HashMap;
import java.util.Map;

/**
 * What the web pages of the audio books ask of the app (through WebViewAidlService): whether a book
 * is on the shelf, and the stats of their requests, reported under the page's event name.
 */
public class AudioBookManager {

    private static AudioBookManager instance;

    public static synchronized AudioBookManager getInstance() {
        if (instance == null) {
            instance = new AudioBookManager();
        }
        return instance;
    }

    /**
     * The shelf's mark of the book with this id, or null.
     */
    public Mark findBook(String bookId) {
        return MarkDbHandler.getInstance().getMark(bookId);
    }

    public void reportStatistics(String type, long duration1, long duration2, String url1, String url2, String params,
                                 long time, String result, String s1, String originUrl, long networkTime,
                                 String errorCode, int retryCount, int bytes) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("duration1", String.valueOf(duration1));
        map.put("duration2", String.valueOf(duration2));
        map.put("url1", url1);
        map.put("url2", url2);
        map.put("params", params);
        map.put("time", String.valueOf(time));
        map.put("result", result);
        map.put("s1", s1);
        map.put("originUrl", originUrl);
        map.put("networkTime", String.valueOf(networkTime));
        map.put("errorCode", errorCode);
        map.put("retryCount", String.valueOf(retryCount));
        map.put("bytes", String.valueOf(bytes));
        RDM.stat(type, map, ReaderApplication.getApplicationImp());
    }
}
