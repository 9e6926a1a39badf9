/*
 * Applies a newly written configuration on the main looper: for a message whose obj is a
 * ConfigPayload, it installs the payload's document on the service and notifies every registered
 * listener. Other messages are ignored.
 */
package com.tencent.adcore.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adcore.common.configservice.ConfigChangeListener;

import java.util.Iterator;

class ConfigChangeHandler extends Handler {
    final XmlConfigService configService;

    ConfigChangeHandler(XmlConfigService configService, Looper mainLooper) {
        super(mainLooper);
        this.configService = configService;
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof XmlConfigService.ConfigPayload) {
            XmlConfigService.ConfigPayload pg = (XmlConfigService.ConfigPayload) obj;
            // Set before notifying, so any getter called from onConfigChange already reads the new
            // document.
            configService.xmlDocument = pg.document;
            Iterator iterator = configService.listeners.iterator();
            while (iterator.hasNext()) {
                ConfigChangeListener listener = (ConfigChangeListener) iterator.next();
                listener.onConfigChange();
            }
        }
    }
}
