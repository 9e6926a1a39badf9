package com.qq.reader.appconfig.account;

/**
 * A store kept per user (a cache or database singleton). It listens from its creation on; when the
 * user changes it stops listening and reset() drops it, so the next getInstance() makes a new one.
 */
public abstract class AccountBase implements AccountListener {

    public AccountBase() {
        AccountManager.getInstance().addListener(this);
    }

    @Override
    public void onAccountChanged() {
        AccountManager.getInstance().removeListener(this);
        reset();
    }

    public abstract void reset();
}
