/*
 * Broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package com.qq.reader.common.push.platform.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XiaoMiPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
