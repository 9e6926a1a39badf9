/*
 * Shows a short toast with the logout message when it receives the logout broadcast. Intents with
 * any other action, and broadcasts with a null or empty message, are ignored.
 */
package com.qq.reader.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.view.CustomToast;

public class LogoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Guards against a null intent so the action check cannot throw.
        if(intent ==null )
            return ;
        String action = intent.getAction();
        // The constant goes first so a null action fails the check instead of throwing.
        if(AppConfig.loginOutAction.equals(action)){
            String msg = intent.getStringExtra(AppConfig.loginOutMsgKey);
            if(!TextUtils.isEmpty(msg)){
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
            }
            
        }
    }

}
