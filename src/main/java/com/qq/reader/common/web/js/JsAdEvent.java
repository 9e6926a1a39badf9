/*
 * Lets a web page report when a touch begins and ends by calling setStart and setEnd, which pass
 * true and false to the TouchListener. The string argument is only logged.
 */
package com.qq.reader.common.web.js;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.web.js.bridge.JsBridge;

public class JsAdEvent extends JsBridge.BaseJsBridge {
    private TouchListener touchListener;

    public JsAdEvent(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * 开始触摸
     */
    public void setStart(String str) {
        Logger.d("JsAdEvent", "setStart "+str);
        touchListener.setTouched(true);
    }

    /**
     * 触摸结束
     */
    public void setEnd(String str) {
        Logger.d("JsAdEvent", "setEnd "+str);
        touchListener.setTouched(false);
    }

    /**
     * Receives true on setStart and false on setEnd.
     */
    public interface TouchListener {
        void setTouched(boolean state);
    }
}
