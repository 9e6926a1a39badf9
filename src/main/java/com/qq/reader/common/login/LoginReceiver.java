package com.qq.reader.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.login.helper.QQLoginHelper2;
import com.qq.reader.common.login.helper.QidianLoginHelper;

/**
 * The login check that LoginAlarmScheduler sets: the helper of the login type ("type") asks the
 * server whether the stored login still holds ("outofdate": the server already said the key ran
 * out), and the next check is set.
 */
public class LoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int loginType = intent.getIntExtra("type", -1);
        boolean outOfDate = intent.getBooleanExtra("outofdate", false);
        if (!LoginManager.isLoggedIn()) {
            return;
        }
        switch (loginType) {
            case 1:
                QQLoginHelper2.getInstance(context).autoCheckLogin(outOfDate);
                break;
            case 50:
                QidianLoginHelper.getInstance().autoCheckLogin(outOfDate);
                break;
            case 51:
                PhoneLoginHelper.getInstance().checkLoginStatus(false);
                break;
            default:
                break;
        }
        LoginAlarmScheduler.scheduleLoginAlarm(context, loginType, false, false, false);
    }
}
