/*
 * Stand-in for the JPush client's result receiver (cn.jpush.android.service.JPushMessageReceiver):
 * turns the result broadcasts of the JPushInterface stand-in into the alias and tag callbacks.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction())) {
            return;
        }
        String[] tagArray = intent.getStringArrayExtra("cn.jpush.android.TAGS");
        Set<String> tags = tagArray == null ? null : new HashSet<>(Arrays.asList(tagArray));
        JPushMessage message = new JPushMessage(intent.getIntExtra("cn.jpush.android.SEQUENCE", 0),
                intent.getIntExtra("cn.jpush.android.ERROR_CODE", 0),
                intent.getStringExtra("cn.jpush.android.ALIAS"), tags);
        // Any operation other than alias, even a missing one, goes to onTagOperatorResult; this
        // stub never calls the check-tag or mobile-number callbacks.
        if ("alias".equals(intent.getStringExtra("cn.jpush.android.OPERATION"))) {
            onAliasOperatorResult(context, message);
        } else {
            onTagOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
