/*
 * Receives broadcasts and takes no action, since onReceive has an empty body.
 */
package com.qq.reader.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XiaoMiPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
