/*
 * Gives one shared helper for login type 2. It is created on first request and holds the
 * application context. It gets logging, listener and logout behaviour from LoginHelper2, and each
 * delegate it makes is a new DualLoginInfo.
 */
package com.qq.reader.common.login.helper;

import android.content.Context;

import com.qq.reader.common.login.account.DualLoginInfo;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;

/**
 * Helper of login type 2, the WeChat account: the yw guid and key the server gave for it are stored
 * under type 2.
 */
public class LoginHelperType2 extends LoginHelper2 {

    private static volatile LoginHelperType2 instance;

    public static LoginHelperType2 getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginHelperType2.class) {
                // The second test, made under the lock, stops a thread that waited on the lock
                // from building a second instance.
                if (instance == null) {
                    instance = new LoginHelperType2(context);
                }
            }
        }
        return instance;
    }

    private LoginHelperType2(Context context) {
        this.context = context.getApplicationContext();
        initDelegate();
    }

    @Override
    public boolean isLoggedIn() {
        // A type-2 login with an empty key, as clearLoginState leaves it, counts as logged out.
        return LoginDefine.getLoginType(context) == 2 && LoginDefine.getYwKey(context).length() > 0;
    }

    @Override
    public int getLoginType() {
        return 2;
    }

    @Override
    protected LoginUser createDelegate() {
        return new DualLoginInfo();
    }
}
