/*
 * A process-wide loader of plugin APKs. Each APK is read from the private plugins directory into a
 * DexClassLoader, with an AssetManager and Resources built over it, and cached by package name.
 * asyncLoadPackage runs loadPackage on a single background thread, so loads happen one at a time,
 * then posts the outcome to the listener's handler or the main thread. getPluginClass only looks
 * in the cache, so a package must be loaded first.
 */
package com.valnevo.Lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dalvik.system.DexClassLoader;

/**
 * Loads plugin APKs kept in the app's "plugins" folder (as &lt;package name&gt;.apk) and hands out
 * their classes. A plugin that is not there is reported as ERROR_NOT_FOUND.
 */
public class DLPluginManager {
    /**
     * Codes passed to onLoadError: 1 when the APK file is absent, 2 when loading threw.
     */
    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_LOAD = 2;

    public interface OnApkLoadListener {
        void onLoadSuccess(String packageName, DLPluginPackage pluginPackage);

        /** The handler to call back on, or null for the main thread. */
        Handler getNotifyHandler();

        void onLoadError(String packageName, int errorCode, Throwable throwable);
    }

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile DLPluginManager instance;

    private final Context context;
    /**
     * Maps package names to loaded packages; it is read and written only inside the synchronized
     * getPackage and loadPackage.
     */
    private final Map<String, DLPluginPackage> packages = new HashMap<>();
    /**
     * One worker thread, so async loads run in the order they were submitted.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    private DLPluginManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static DLPluginManager getInstance(Context context) {
        // Later calls return the first manager, whatever context they pass.
        if (instance == null) {
            synchronized (DLPluginManager.class) {
                if (instance == null) {
                    instance = new DLPluginManager(context);
                }
            }
        }
        return instance;
    }

    /** The manager made by an earlier getInstance(Context); until then the application's one. */
    public static DLPluginManager getInstance() {
        return getInstance(com.qq.reader.ReaderApplication.getApplicationImp());
    }

    public synchronized DLPluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    public File getPluginFile(String packageName) {
        // getDir creates the directory if needed, and a package x.y maps to the file x.y.apk in
        // it.
        return new File(context.getDir("plugins", Context.MODE_PRIVATE), packageName + ".apk");
    }

    public void asyncLoadPackage(final String packageName, final OnApkLoadListener listener) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                DLPluginPackage pluginPackage = null;
                Throwable error = null;
                // Stays 0 on success; success is judged by pluginPackage not being null, not by
                // the code.
                int code = 0;
                try {
                    pluginPackage = loadPackage(packageName);
                    if (pluginPackage == null) {
                        code = ERROR_NOT_FOUND;
                    }
                } catch (Throwable t) {
                    error = t;
                    code = ERROR_LOAD;
                }
                notifyResult(listener, packageName, pluginPackage, code, error);
            }
        });
    }

    private void notifyResult(final OnApkLoadListener listener, final String packageName, final DLPluginPackage pluginPackage,
                        final int code, final Throwable error) {
        if (listener == null) {
            return;
        }
        // The handler is asked for on the worker thread, at delivery time.
        Handler handler = listener.getNotifyHandler();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pluginPackage != null) {
                    listener.onLoadSuccess(packageName, pluginPackage);
                } else {
                    listener.onLoadError(packageName, code, error);
                }
            }
        });
    }

    /** Loads the plugin (once); null when its APK is not there. */
    public synchronized DLPluginPackage loadPackage(String packageName) throws Exception {
        // A package already loaded is returned as is, so a second call builds no new class loader.
        DLPluginPackage loaded = packages.get(packageName);
        if (loaded != null) {
            return loaded;
        }
        File apk = getPluginFile(packageName);
        // With no file there is no load; the caller gets null, which asyncLoadPackage reports as
        // ERROR_NOT_FOUND.
        if (!apk.isFile()) {
            return null;
        }
        File dexDir = context.getDir("plugin_dex", Context.MODE_PRIVATE);
        // Optimized dex goes to the private plugin_dex directory, and the host's class loader is
        // the parent, so classes the host has are found there first.
        DexClassLoader classLoader = new DexClassLoader(apk.getAbsolutePath(), dexDir.getAbsolutePath(), null,
                context.getClassLoader());
        // addAssetPath is not public API, so it is reached by reflection; the new AssetManager
        // holds only the plugin's assets.
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assets, apk.getAbsolutePath());
        Resources host = context.getResources();
        // The plugin's Resources use the host's display metrics and configuration, so they resolve
        // for the same screen and locale.
        Resources resources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
        loaded = new DLPluginPackage(packageName, apk.getAbsolutePath(), classLoader, assets, resources);
        // A package is cached only after every step has succeeded; a throw leaves nothing cached,
        // and the next call retries.
        packages.put(packageName, loaded);
        return loaded;
    }

    /** The plugin's class, or null when the plugin is not loaded or has no such class. */
    public Class<?> getPluginClass(String packageName, String className) {
        DLPluginPackage pluginPackage = getPackage(packageName);
        if (pluginPackage == null) {
            return null;
        }
        try {
            // Goes through the plugin's loader, whose parent may supply a host class of that name.
            return pluginPackage.classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
