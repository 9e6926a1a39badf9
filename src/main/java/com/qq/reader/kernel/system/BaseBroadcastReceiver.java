/*
 * Wraps onReceive so that any Throwable thrown by a subclass's handleReceive, errors included, is
 * logged by its message instead of escaping the receiver.
 */
package com.qq.reader.kernel.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.monitor.debug.Logger;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            handleReceive(context, intent);
        }catch (Throwable e){
            Logger.e("BaseBroadcastReceiver",e.getMessage());
        }
    }

    public abstract void handleReceive(Context context, Intent intent);

}
