package com.qq.reader.common.login.account;

import android.content.Context;

/**
 * The user while nobody is logged in: no account id.
 */
public class DefaultLoginState extends LoginUser {

    @Override
    public String getLoginValue(Context cxt) {
        return "";
    }
}
