/*
 * An immutable holder for one loaded plugin: its name, APK path, class loader, asset manager and
 * resources, as DLPluginManager builds them.
 */
package com.valnevo.Lib;

import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin APK: its class loader, assets and resources.
 */
public class DLPluginPackage {
    public final String packageName;
    public final String path;
    public final DexClassLoader classLoader;
    public final AssetManager assetManager;
    public final Resources resources;

    public DLPluginPackage(String packageName, String path, DexClassLoader classLoader,
                           AssetManager assetManager, Resources resources) {
        this.packageName = packageName;
        this.path = path;
        this.classLoader = classLoader;
        this.assetManager = assetManager;
        this.resources = resources;
    }

    /** Whether the plugin's resources are in place. */
    public boolean isMount() {
        // DLPluginManager.loadPackage passes both non-null, so packages it builds report true.
        return assetManager != null && resources != null;
    }
}
