/*
 * Holds the state a plugin proxy needs, filled from an intent: it reads the plugin package and
 * class names from extras, looks the package up through the plugin manager and, if the package is
 * mounted, keeps its asset manager and resources.
 */
package com.valnevo.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valnevo.Lib.DLPluginManager;
import com.valnevo.Lib.DLPluginPackage;
import com.valnevo.Logger;

public class PluginProxyBase 
{
    protected Context context;
    
    protected DLPluginPackage pluginPackage;
    
    protected DLPluginManager pluginManager;
    
    protected AssetManager assets;
    
    protected Resources resources;
    
    protected String className;
    
    public String packageName;
    
    public PluginProxyBase(Context context){
        this.context = context;
    }

    public void initFromIntent(Intent intent)
    {
        // A null intent leaves every field except context unset.
        if(intent == null)
            return;
        
        try {
            pluginManager = DLPluginManager.getInstance(context);
            
            packageName = intent.getStringExtra("dl.extra.package");
            className = intent.getStringExtra("dl.extra.class");
            pluginPackage = pluginManager.getPackage(packageName);
            if(pluginPackage != null && pluginPackage.isMount()) {
                assets = pluginPackage.assetManager;
                resources = pluginPackage.resources;
            }
        } catch (Exception e) {
            // Any exception is only logged, so fields set before the failure keep their values.
            Logger.d("DLProxyImpl init Exception= " + e);
        }
    }
}
