package com.torratro.manager;

import android.content.Context;

import com.torratro.core.AppComponent;
import com.torratro.core.BarrageDataService;

/**
 * Holds the comic module once it is loaded: the app context and the module's service.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private Context context;
    private BarrageDataService service;
    private AppComponent appComponent;

    public static AppManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context, BarrageDataService service) {
        this.context = context;
        this.service = service;
    }

    /**
     * null until the module is loaded (ComicModuleConfig.loadModule).
     */
    public BarrageDataService getService() {
        return service;
    }

    /**
     * What the app hands the module (its network); null until the module is loaded.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    public void setAppComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public Context getContext() {
        return context;
    }
}
