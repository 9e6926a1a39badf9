/*
 * Drives the push client, fixed at class load as the YWPushManager instance, through init,
 * register and release. It also sends RDM statistics for SDK init and registration, using the
 * values in PushInfoHolder.info at call time. statusText is a public static string that starts
 * empty.
 */
package com.qq.reader.common.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.push.platform.PlatformLifecycle;
import com.qq.reader.common.push.platform.ywpush.YWPushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送管理类
 */
public class PushManager {

    public static String statusText = "";

    private static PlatformLifecycle pushClient = YWPushManager.getInstance();

    public static PlatformLifecycle getPushClient() {
        return pushClient;
    }

    public static void release() {
        if(pushClient!=null){
            pushClient.release();
        }
    }

    public static  void initPush(Context context){
        try {
            if (pushClient != null) {
                pushClient.init();//初始化推送sdk
            }
        } catch (Exception e) {
            // The exception is swallowed so the init statistic below is still sent even when the
            // SDK fails to start.
            e.printStackTrace();
        }
        Map<String,String> params=new HashMap<>();
        // Whatever platform the holder has at this moment is reported; until something sets it,
        // this is "none".
        params.put("platform",PushInfoHolder.info.platform.toString());
        RDM.stat("PUSH_SDK_INIT",params,ReaderApplication.getApplicationImp());
    }

    public static void startPush(Context context) {
        if (pushClient != null) {
            pushClient.register();
        }
    }

    public static void reportRegister(){
        Map<String,String> params=new HashMap<>();
        // The qimei is sent under the key "imei", and the alias under "uin".
        params.put("imei",PushInfoHolder.info.qimei);
        params.put("token",PushInfoHolder.info.token);
        params.put("platform",PushInfoHolder.info.platform.toString());
        params.put("version","qqreadervip_1.0.0.0888_android");
        params.put("uin",PushInfoHolder.info.alias);
        try{
            // getVersionInfo always returns two elements, with empty strings when the package
            // lookup failed.
            String[] strVersion = getVersionInfo(ReaderApplication.getApplicationImp());
            params.put("version_name",strVersion[0]);
            params.put("version_code",strVersion[1]);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        RDM.stat("PUSH_SDK_REGIST",params,ReaderApplication.getApplicationImp());
    }

    private static String[] getVersionInfo(Context context) {
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            MonitorLog.error("VersionInfo", "Exception", e);
        }
        return new String[] { versionName, versionCode };
    }

    public static void sendInitBroadcast(){
        // The intent carries only the action string, so any receiver registered for that action
        // gets it.
        ReaderApplication.getApplicationImp().sendBroadcast(new Intent("BROADCAST_ACTION_PUSH_INITIALIZED"));
    }
}
