/*
 * Fragment-activity counterpart of the broadcast setup. While it is alive it listens for
 * "bd_sxb_exit" and calls onForceOffline on receipt, registering in onCreate and unregistering in
 * onDestroy. The handler it calls is private and has an empty body.
 */
package com.qq.reader.liveshow.views.customviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qq.reader.statistics.hook.view.HookFragmentActivity;

public class BaseFragmentActivity extends HookFragmentActivity {

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("bd_sxb_exit")) {
                    onForceOffline();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bd_sxb_exit");
        registerReceiver(receiver, intentFilter);
    }

    private void onForceOffline() {

    }

    @Override
    protected void onDestroy() {
        // Swallows the exception unregisterReceiver throws when the receiver is not registered, so
        // super.onDestroy is still reached.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            // 接收器可能未注册，忽略
        }
        super.onDestroy();
    }
}
