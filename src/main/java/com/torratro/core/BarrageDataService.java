package com.torratro.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torratro.manager.TorraTroManager;
import com.torratro.support.UserSession;

/**
 * The comic module's service: whose it is (the account of the app's user session) and its
 * managers by number (1 the comic store of progress and sections).
 */
public class BarrageDataService {
    public static final int MANAGER_COMIC = 1;

    private final Context context;
    private UserSession session;
    private final SparseArray<Object> managers = new SparseArray<Object>();

    public BarrageDataService(Context context, UserSession session) {
        this.context = context;
        this.session = session;
        managers.put(MANAGER_COMIC, new TorraTroManager(context));
    }

    /**
     * The signed-in user's id, or "0" for a guest.
     */
    public String getAccount() {
        String id = session == null ? null : session.getUserId(context);
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    public String getCurrentAccount() {
        return getAccount();
    }

    /**
     * What the module knows of the account: its uin first.
     */
    public String[] getAccountInfo(String account) {
        return new String[]{account};
    }

    public boolean isLoggedIn() {
        return session != null && session.isLoggedIn(context);
    }

    /**
     * Asks the user to log in, through the app's login.
     */
    public void startLogin(Activity activity) {
        if (session != null) {
            session.startLogin(activity);
        }
    }

    public void setUserSession(UserSession session) {
        this.session = session;
    }

    public Object getManager(int id) {
        return managers.get(id);
    }
}
