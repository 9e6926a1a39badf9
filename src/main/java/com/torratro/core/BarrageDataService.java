package com.torratro.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.torratro.downloader.core.cache.BarrageRequestKey;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.manager.BarrageTaskManager;
import com.torratro.manager.TorraTroManager;
import com.torratro.section.BarrageRequester;
import com.torratro.support.UserSession;
import com.torratro.widget.barrage.dispatch.BarrageMemCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The comic module's service: whose it is (the account of the app's user session), its managers by
 * number (1 the comic store of progress and sections, 5 the barrage loader), its request handlers
 * by number (1 the barrage requests), the cache of pictures' barrages, and the observers its
 * handlers tell of their results.
 */
public class BarrageDataService {
    public static final int MANAGER_COMIC = 1;
    public static final int MANAGER_BARRAGE = 5;
    public static final int HANDLER_BARRAGE = 1;

    public final BarrageMemCache<BarrageRequestKey, Pair<List<ComicBarrageInfo>, Boolean>> barrageMemCache =
            new BarrageMemCache<BarrageRequestKey, Pair<List<ComicBarrageInfo>, Boolean>>(60);

    private final Context context;
    private UserSession session;
    private final SparseArray<Object> managers = new SparseArray<Object>();
    private final SparseArray<Object> handlers = new SparseArray<Object>();
    private final List<EventObserver> observers = new CopyOnWriteArrayList<EventObserver>();

    public BarrageDataService(Context context, UserSession session) {
        this.context = context;
        this.session = session;
        managers.put(MANAGER_COMIC, new TorraTroManager(context));
        managers.put(MANAGER_BARRAGE, new BarrageTaskManager(this));
        handlers.put(HANDLER_BARRAGE, new BarrageRequester(this));
    }

    /**
     * The signed-in user's id, or "0" for a guest.
     */
    public String getAccount() {
        String id = session == null ? null : session.getUserId(context);
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    /**
     * The user's id; a guest's is "0", or null when orGuest is false.
     */
    public String getUin(boolean orGuest) {
        return orGuest || isLoggedIn() ? getAccount() : null;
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

    public Object getHandler(int id) {
        return handlers.get(id);
    }

    /**
     * first: told before the observers added earlier.
     */
    public void addObserver(EventObserver observer, boolean first) {
        if (first) {
            observers.add(0, observer);
        } else {
            observers.add(observer);
        }
    }

    public void removeObserver(EventObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells every observer of the event under its key.
     */
    public void notifyObservers(int key, Object event) {
        for (EventObserver observer : observers) {
            observer.onUpdate(key, false, event);
        }
    }
}
