package com.valnevo.internal;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;

import com.valnevo.Lib.IDLPluginActivity;
import com.valnevo.Lib.IDLProxyActivity;
import com.valnevo.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * What a proxy activity does for the plugin activity it runs: finds the plugin's class (in the
 * plugin package, or among the host's own classes when no package of that name is loaded), makes
 * and attaches it, and hands it onCreate and onDestroy. Subclasses may cache the instance.
 */
public class PluginProxyImpl extends PluginProxyBase {
    protected IDLPluginActivity pluginActivity;

    public PluginProxyImpl(Context context) {
        super(context);
    }

    public IDLPluginActivity getPluginActivity() {
        return pluginActivity;
    }

    /** From the proxy's onCreate. */
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        initFromIntent(intent);
        try {
            loadPlugin(intent);
        } catch (Exception e) {
            Logger.d("DLProxyImpl load plugin " + className + " failed: " + e);
            pluginActivity = null;
            return;
        }
        onActivityCreate(savedInstanceState, intent);
    }

    protected void onActivityCreate(Bundle savedInstanceState, Intent intent) {
        pluginActivity.onCreate(savedInstanceState);
        cacheActivity();
    }

    protected void loadPlugin(Intent intent) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, InstantiationException, IllegalAccessException {
        ClassLoader loader = pluginPackage != null ? pluginPackage.classLoader : context.getClassLoader();
        Class<?> pluginClass = loader.loadClass(className);
        pluginActivity = (IDLPluginActivity) pluginClass.getConstructor().newInstance();
        pluginActivity.attach((IDLProxyActivity) context, pluginPackage, intent);
    }

    public void exitPlugin(Intent intent) {
        exitPlugin(intent, null);
    }

    /** Ends the plugin activity: it gets onDestroy, and the cache lets it go. */
    public void exitPlugin(Intent intent, Bundle result) {
        if (pluginActivity != null) {
            pluginActivity.onDestroy();
        }
        removeCachedActivity();
    }

    protected void cacheActivity() {
    }

    protected void removeCachedActivity() {
    }
}
