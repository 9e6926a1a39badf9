package com.qq.reader.module.comic;

import android.content.Context;

import com.qq.reader.module.comic.inject.ComicLoginBridge;
import com.qq.reader.module.comic.inject.ComicHttpClientProvider;
import com.torratro.core.AppComponent;
import com.torratro.core.BarrageDataService;
import com.torratro.core.NetComponent;
import com.torratro.manager.AppManager;

/**
 * Loads the comic module: once per process it creates the module's service, whose user session is
 * the app's login (ComicLoginBridge), and hands it the app's HTTP clients (ComicHttpClientProvider).
 */
public class ComicModuleConfig {
    private static final ComicModuleConfig instance = new ComicModuleConfig();

    public static ComicModuleConfig getInstance() {
        return instance;
    }

    /**
     * Returns whether the module is loaded; false only without a context.
     */
    public synchronized boolean loadModule(Context context) {
        if (AppManager.getInstance().getService() == null) {
            if (context == null) {
                return false;
            }
            Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
            AppManager.getInstance().init(app, new BarrageDataService(app, new ComicLoginBridge()));
            AppManager.getInstance().setAppComponent(new AppComponent(new NetComponent(new ComicHttpClientProvider())));
        }
        return true;
    }
}
