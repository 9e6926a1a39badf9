package com.qq.reader.appconfig.account;

/**
 * Told when the signed-in user changes (a login or a logout).
 */
public interface AccountListener {
    void onAccountChanged();
}
