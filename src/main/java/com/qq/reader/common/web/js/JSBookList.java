/*
 * Lets web content open the book-list screen through JumpUtil.openBookList, with its string
 * argument parsed as the integer recBid.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;

public class JSBookList extends BaseJsBridge {

    private Activity activity;

    public JSBookList(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建书单
     */
    public void createBookList(String params) {
        int recBid = 0;
        try {
            recBid = Integer.valueOf(params);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        JumpUtil.openBookList(activity, recBid, null, true);
    }

}
