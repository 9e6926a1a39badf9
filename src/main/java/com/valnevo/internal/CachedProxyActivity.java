/*
 * Plugin proxy that reuses plugin activity instances across proxies through a process-wide static
 * map keyed by class name. When loadPlugin finds a cached instance, it reattaches that instance to
 * this proxy's context and marks the proxy attached. The next create step then delivers the intent
 * as a new intent instead of running the normal creation path. Otherwise, loading and creation
 * fall to the superclass.
 */
package com.valnevo.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnevo.Lib.IDLPluginActivity;
import com.valnevo.Lib.IDLProxyActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class CachedProxyActivity extends PluginProxyImpl{

    // Plugin activity instances kept across proxies, keyed by plugin class name
    private static HashMap<String, IDLPluginActivity> activityCache = new HashMap<String, IDLPluginActivity>(); 
    /**
     * Set only when a cached instance was reused; decides how onActivityCreate routes the intent.
     */
    private boolean attached = false;
    
    public CachedProxyActivity(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onActivityCreate(Bundle savedInstanceState, Intent intent) {
        if(attached)
            pluginActivity.peformOnNewIntent(intent);
        else
            super.onActivityCreate(savedInstanceState, intent);
    }
    
    @Override
    protected void loadPlugin(Intent intent) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException
    {
        if(activityCache.containsKey(className))
        {
            pluginActivity = activityCache.get(className);
            pluginActivity.attach((IDLProxyActivity) context, pluginPackage,null);
            attached = true;
        }else{
            super.loadPlugin(intent);    
        }
    }
    
    @Override
    public void exitPlugin(Intent intent)
    {
        pluginActivity.disAttach();
        super.exitPlugin(intent,null);
    }
    
    @Override
    protected void cacheActivity()
    {
        // Overwrites any earlier entry for the same class name.
        activityCache.put(className, pluginActivity);
    }
    
    @Override
    protected void removeCachedActivity()
    {
        activityCache.remove(className);
    }
}
