/*
 * Sends a purchase request for some sections of a comic, with the comic id, the comma-joined
 * section ids, the price and the pay mode in the query string. The response is parsed with Gson
 * into ComicResponse<ComicPayResult> and given to the callback. The callback always gets exactly
 * one call per response or error, and it gets null when the connection fails or the body cannot be
 * parsed.
 */
package com.qq.reader.module.comic.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.torratro.entity.ComicPayResult;
import com.torratro.entity.ComicResponse;

import java.util.List;

/**
 * Buys sections of a comic (their price, the way of paying); the callback gets the server's answer,
 * null when there was none.
 */
public class SectionPayTask extends ReaderProtocolJSONTask {

    public interface SectionPayCallback {
        void onPayResult(ComicResponse<ComicPayResult> result);
    }

    /**
     * callback is used without a null check on both paths, so it must not be null.
     */
    public SectionPayTask(String comicId, List<String> sections, int price, int payMode, final SectionPayCallback callback) {
        super(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String str, long contentLength) {
                // Stays null when Gson throws, so a malformed body reaches the callback as null,
                // just as a connection error does.
                ComicResponse<ComicPayResult> result = null;
                try {
                    // The anonymous TypeToken subclass keeps the generic type
                    // ComicResponse<ComicPayResult> at runtime; a plain Class could not carry the
                    // ComicPayResult argument.
                    result = new Gson().fromJson(str, new TypeToken<ComicResponse<ComicPayResult>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onPayResult(result);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                callback.onPayResult(null);
            }
        });
        // For comicId "88", sections ["3","4"], price 20 and payMode 1, the query is
        // "?comicId=88&sections=3,4&price=20&payMode=1". An empty list gives "sections=". Values
        // are appended as they are, with no URL encoding.
        mUrl = AppConfig3.ComicConfig.sectionPayUrl + "?comicId=" + comicId + "&sections=" + TextUtils.join(",", sections)
                + "&price=" + price + "&payMode=" + payMode;
    }
}
