package com.qq.reader.common.login.helper;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.define.LoginDefine;

/**
 * The session of the yw account: the guid the server issued for it.
 */
public class AccountSessionHelper {

    private static final AccountSessionHelper INSTANCE = new AccountSessionHelper();

    public static AccountSessionHelper getInstance() {
        return INSTANCE;
    }

    public String getYwGuid() {
        return LoginDefine.getYwGuid(ReaderApplication.getApplicationImp());
    }
}
