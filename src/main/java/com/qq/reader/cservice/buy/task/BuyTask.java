/*
 * Buys a whole book when run: it fills the common request parameters, adds the order parameters,
 * sends a GET with the book id and buy type, and turns the JSON answer into a BuyResult for the
 * callback. The setters take effect only if called before run, which reads them once.
 */
package com.qq.reader.cservice.buy.task;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.RequestParamsThread;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Buys a whole book from the server (AppConfig3.BUY_BOOK_URL) with the order's parameters; the
 * callback hears the answer: code 0 bought (with the book's download address), else not.
 */
public class BuyTask extends RequestParamsThread {
    private final String bookId;
    private int buyType = 0;
    private String orderParams = "";
    private BuyCallback callback;

    public BuyTask(Context context, String bookId) {
        this.bookId = bookId;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public void setOrderParams(String orderParams) {
        // Null becomes "", so the request never carries a null order parameter.
        this.orderParams = orderParams == null ? "" : orderParams;
    }

    public void setCallback(BuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        buildParams();
        // Put after buildParams, so this value replaces any "orderParams" entry that buildParams
        // may have set.
        params.put("orderParams", orderParams);
        BuyResult result = new BuyResult(bookId);
        InputStream in = null;
        try {
            in = HttpHelper.openStream(AppConfig3.BUY_BOOK_URL + "bid=" + bookId + "&buyType=" + buyType, null, "GET", params, null);
            JSONObject json = new JSONObject(DisplayUtils.StreamUtil.readString(in));
            // A missing "code" reads as -1000, the same as a failed request, so only an explicit 0
            // counts as bought.
            result.set(json.optInt("code", -1000), json.optString("message"), json.optString("downloadinfo"));
        } catch (Exception e) {
            // Network, stream and JSON errors all end here with code -1000 and the exception's
            // text as the message.
            result.set(-1000, e.toString(), "");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Without a callback the result is dropped; with one, the callback runs on the thread that
        // ran this task.
        if (callback != null) {
            if (result.getCode() == 0) {
                callback.onBuySuccess(result);
            } else {
                callback.onBuyFailed(result);
            }
        }
    }
}
