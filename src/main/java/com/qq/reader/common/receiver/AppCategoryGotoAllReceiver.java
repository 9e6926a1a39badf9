/*
 * On any broadcast it resets the stored category to "全部" (all), then broadcasts
 * categoryGotoAllAction so listeners can react to the reset.
 */
package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.appconfig.AppConfig;

public class AppCategoryGotoAllReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The category is written before the broadcast goes out, so receivers that read it see the
        // new value.
        AppConfig.CategoryConfig.setCategory(context.getApplicationContext(), "全部");
        Intent intent1 = new Intent(AppConfig.categoryGotoAllAction);
        context.sendBroadcast(intent1);
    }

}
