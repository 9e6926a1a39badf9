/*
 * Persists a fetched configuration on the looper it is built with (the service passes
 * DaemonLooper's), then hands it to the service's main-looper handler. The document must contain
 * both the expiredtime and server config nodes. The raw bytes are then written to a randomly named
 * .tmp file in the config directory, and that file is renamed over the config file. Any failed
 * step logs a warning and stops, so listeners hear of a change only after the file on disk has
 * been replaced.
 */
package com.tencent.adcore.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.utility.XmlParser;

import java.io.File;
import java.util.Random;

import org.w3c.dom.Document;

class ConfigWriteHandler extends Handler {
    final XmlConfigService configService;

    ConfigWriteHandler(XmlConfigService configService, Looper mLooper) {
        super(mLooper);
        this.configService = configService;
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof XmlConfigService.ConfigPayload)) {
            return;
        }
        XmlConfigService.ConfigPayload pg = (XmlConfigService.ConfigPayload) obj;
        SLog.d(XmlConfigService.TAG, "setConfig");
        if (pg == null || pg.document == null) {
            SLog.w(XmlConfigService.TAG, "fail to write config: pg is null or pg.doc is null");
            return;
        }

        Document configurl = pg.document;
        String expiredTime = XmlParser.getNodeTextValue(configurl, "/root/config/expiredtime");
        String serverConfig = XmlParser.getNodeTextValue(configurl, "/root/server/config");
        // Both the /root/config/expiredtime and /root/server/config text values must be non-null;
        // a document lacking either never reaches disk or memory.
        boolean checkDoc = expiredTime != null && serverConfig != null;
        if (!checkDoc) {
            SLog.w(XmlConfigService.TAG, "checkDoc failed");
        }

        if (!checkDoc) {
            SLog.w(XmlConfigService.TAG, "fail to write config: check doc failed");
            return;
        }

        final File configDir = configService.getConfigDir();
        if (configDir == null) {
            SLog.w(XmlConfigService.TAG, "fail to write config: config dir is null");
            return;
        }

        // Writing to a separate file and renaming leaves the existing config file untouched if the
        // write fails partway; the name is a random int seeded by the current time, e.g. -123.tmp.
        File tmp = new File(configDir, new Random(System.currentTimeMillis()).nextInt() + ".tmp");
        // writeConfigToFile also stores the payload's version and update time in ConfigStore, so
        // those are saved even if the rename below then fails.
        boolean writeSuccess = configService.writeConfigToFile(pg, tmp);
        if (!writeSuccess) {
            SLog.w(XmlConfigService.TAG, "fail to write config to:" + tmp);
            return;
        }

        final File configFile = configService.getConfigFile();
        boolean renameSuccess = configFile != null && tmp.renameTo(configFile);
        if (!renameSuccess) {
            SLog.w(XmlConfigService.TAG, "fail to rename config file to:" + configFile);
            return;
        }

        //发送Message，通知Listener XML配置文件发生了变化
        configService.mHandler.sendMessage(configService.mHandler.obtainMessage(0, pg));
    }
}
