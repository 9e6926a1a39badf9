/*
 * Exposes a single call that forwards a page-action string from web content to the listener given
 * at construction, and does nothing when that listener is null.
 */
package com.qq.reader.common.web.js;

import com.qq.reader.common.web.WebActionListener;
import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;

public class AndroidJS extends BaseJsBridge {

    private WebActionListener host;

    public AndroidJS(WebActionListener host) {
        this.host = host;
    }

    public void pageAction(String param) {
        if (host != null) {
            host.doPageAction(param);
        }
    }
}
