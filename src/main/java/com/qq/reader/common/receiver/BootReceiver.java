package com.qq.reader.common.receiver;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.push.AssistInvokeAppService;

/**
 * After the device starts, alarms set before are gone: starts AssistInvokeAppService again, which
 * sets its alarm anew.
 */
public class BootReceiver extends BaseBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, AssistInvokeAppService.class));
        }
    }
}
