/*
 * Builds and sends "shown" and "clicked" statistics events. The StatSource overloads walk from the
 * given source up through its parents, and each level's StatEvent writes into one StatInfo.
 * buildParams turns that into a map with short keys. postShown and postClicked queue a
 * ReaderStatTask on the TaskScheduler, whose run sends the map through RDM.stat. The string
 * overloads build the map directly, and at send time "pre" is replaced by a stored preference
 * value and clicked events get "dis" reset to the send time.
 */
package com.qq.reader.common.stat.newstat;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderStatTask;
import com.qq.reader.common.stat.newstat.card.StatEvent;

import java.util.HashMap;
import java.util.Map;

public class StatReporter {

    /**
     * A fresh StatInfo is used, so every field comes only from the source chain.
     */
    public static void report(StatSource source) {
        report(new StatInfo(), source);
    }

    public static void report(StatInfo info, StatSource source) {
        attachStatInfo(info, source);
        StatInfo parent = info;
        postShown(buildParams(parent));
    }

    /**
     * No source chain is applied, so the caller must have filled info already.
     */
    @Deprecated
    public static void report(StatInfo info) {
        StatInfo parent = info;
        postShown(buildParams(parent));
    }

    public static void reportClick(StatSource source) {
        reportClick(new StatInfo(), source);

    }

    @Deprecated
    public static void reportClick(StatInfo info) {
        StatInfo parent = info;
        postClicked(buildParams(parent));
    }

    public static void reportClick(StatInfo info, StatSource source) {
        attachStatInfo(info, source);
        StatInfo parent = info;
        postClicked(buildParams(parent));
    }

    /**
     * Runs from the source up to the root, and each applyTo overwrites earlier values. A field set
     * at several levels therefore ends up with the outermost ancestor's value. The source must be
     * non-null, and the loop stops when getParentStat returns null.
     */
    private static void attachStatInfo(StatInfo info, StatSource source) {
        StatEvent event;
        do {
            event = source.getStatInfo();
            if (event != null) {
                event.applyTo(info);
            }

            source = source.getParentStat();
        } while (source != null);
    }

    /**
     * "pn" and "pre" are always put, even as null, while the other text fields are put only when
     * non-empty. Position -1 adds no "pos", and position 3 adds "pos"="3". A displayTime of 0
     * becomes the current time.
     */
    private static Map<String, String> buildParams(StatInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pn", info.getPageName());
        if (!TextUtils.isEmpty(info.getPageDid())) {
            params.put("pdid", info.getPageDid());
        }

        if (!TextUtils.isEmpty(info.getClassName())) {
            params.put("cl", info.getClassName());
        }
        if (!TextUtils.isEmpty(info.getUiName())) {
            params.put("uiname", info.getUiName());
        }

        if (!TextUtils.isEmpty(info.getDeviceId())) {
            params.put("did", info.getDeviceId());
        }
        if (!TextUtils.isEmpty(info.getDataType())) {
            params.put("dt", info.getDataType());
        }

        if (info.getPosition() >=0 ) {
            params.put("pos", String.valueOf(info.getPosition()));
        }

        if (info.getParams() != null) {
            params.put("param", StatParamEncoder.encode(info.getParams()));
        }
        // This value never reaches RDM.stat, because addPreValue overwrites "pre" before sending.
        params.put("pre", info.getPrePage());
        if (info.getDisplayTime() == 0) {
            params.put("dis", String.valueOf(System.currentTimeMillis()));
        } else {
            params.put("dis", String.valueOf(info.getDisplayTime()));
        }
        return params;
    }

    /**
     * The map is captured and sent later by the scheduler's task, so it must not be changed after
     * this call.
     */
    private static void postShown(final Map<String, String> params) {
        ReaderStatTask task = new ReaderStatTask() {
            @Override
            public void run() {
                super.run();
                sendShown(params);
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    private static void postClicked(final Map<String, String> params) {
        ReaderStatTask task = new ReaderStatTask() {
            @Override
            public void run() {
                super.run();
                sendClicked(params);
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    private static void sendShown(Map<String, String> params) {
        addPreValue(params);
        RDM.stat("shown", params, ReaderApplication.getApplicationImp());
    }

    private static void sendClicked(Map<String, String> params) {
        // Any display time from the StatInfo is lost for clicks, because "dis" becomes the moment
        // the task runs.
        params.put("dis", String.valueOf(System.currentTimeMillis()));
        addPreValue(params);
        RDM.stat("clicked", params, ReaderApplication.getApplicationImp());
    }

    private static void addPreValue(Map<String, String> params) {
        // Reads the stored value from app preferences, and it replaces whatever "pre" held.
        long pre = AppConfig.AppConfigPrefs.getPreValue(ReaderApplication.getApplicationImp());
        params.put("pre", String.valueOf(pre));
    }

    public static void reportShown(String pageName, String pageDid, Map<String, String> map) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pn", pageName);
        if (!TextUtils.isEmpty(pageDid)) {
            params.put("pdid", pageDid);
        }
        if (map != null) {
            params.put("param", StatParamEncoder.encode(map));
        }
        params.put("dis", String.valueOf(System.currentTimeMillis()));
        postShown(params);
    }

    public static void reportShown(String pageName, String pageDid, String uiName, String datType, String deviceId, Map<String, String> params) {
        // An empty className and position -1 leave out "cl" and "pos".
        reportShown(pageName, pageDid, "", uiName, datType, deviceId, -1, params);
    }

    public static void reportShown(String pageName, String pageDid, String className, String uiName, String dataType, String deviceId, int position, Map<String, String> ext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pn", pageName);
        if (!TextUtils.isEmpty(pageDid)) {
            params.put("pdid", pageDid);
        }
        if (!TextUtils.isEmpty(className)) {
            params.put("cl", className);
        }
        if(!TextUtils.isEmpty(dataType)) {
            params.put("dt", dataType);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("did", deviceId);
        }
        if (!TextUtils.isEmpty(uiName)) {
            params.put("uiname", uiName);
        }

        if (position >= 0 ) {
            params.put("pos", String.valueOf(position));
        }

        if (ext != null) {
            params.put("param", StatParamEncoder.encode(ext));
        }

        params.put("dis", String.valueOf(System.currentTimeMillis()));
        postShown(params);
    }

    public static void reportClicked(String pageName, String pageDid, String uiName, String dataType, String deviceId, Map<String, String> params) {
        // Position 0 passes the >= 0 check, so this overload always sends "pos"="0", while the
        // matching shown overload sends no "pos". A null className leaves out "cl".
        reportClicked(pageName, pageDid, null, uiName, dataType, deviceId, 0, params);
    }

    public static void reportClicked(String pageName, String pageDid, String className, String uiName, String dataType, String deviceId, int position, Map<String, String> ext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pn", pageName);
        if (!TextUtils.isEmpty(pageDid)) {
            params.put("pdid", pageDid);
        }
        if (!TextUtils.isEmpty(className)) {
            params.put("cl", className);
        }
        // Unlike reportShown, "dt" is put even when dataType is null or empty.
        params.put("dt", dataType);
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("did", deviceId);
        }
        if (!TextUtils.isEmpty(uiName)) {
            params.put("uiname", uiName);
        }
        if (position >= 0 ) {
            params.put("pos", String.valueOf(position));
        }
        if (ext != null) {
            params.put("param", StatParamEncoder.encode(ext));
        }
        params.put("dis", String.valueOf(System.currentTimeMillis()));
        postClicked(params);
    }
}
