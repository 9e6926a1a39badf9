/*
 * Broadcast receiver whose onReceive ignores the context and intent it is given, so a broadcast
 * delivered to it causes no action here.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CategoryGotoAllIntentReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
    }


}
