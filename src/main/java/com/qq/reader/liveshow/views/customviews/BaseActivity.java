/*
 * Base activity that, for as long as it exists, listens for the "bd_sxb_exit" broadcast. On
 * receipt it logs the event with the current user id and calls onForceOffline, which subclasses
 * override. The receiver is registered in onCreate and unregistered in onDestroy, so the hook can
 * only fire between those two calls.
 */
package com.qq.reader.liveshow.views.customviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qq.reader.liveshow.model.AccountManager;
import com.qq.reader.liveshow.utils.LogConstants;
import com.qq.reader.liveshow.utils.SxbLog;
import com.qq.reader.statistics.hook.view.HookActivity;

public class BaseActivity extends HookActivity {


    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance creates its own receiver, so each activity unregisters only the receiver
        // it registered.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("bd_sxb_exit")) {
                    SxbLog.info("BaseActivity", LogConstants.ACTION_TAG + LogConstants.SEPARATOR + AccountManager.getInstance().getUserId() + LogConstants.SEPARATOR + "on force off line");
                    onForceOffline();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bd_sxb_exit");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Empty hook; subclasses override it to react to being forced offline.
     */
    protected void onForceOffline() {

    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. The catch makes sure
        // super.onDestroy still runs in that case.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            // 接收器可能未注册，忽略
        }
        super.onDestroy();
    }
}
