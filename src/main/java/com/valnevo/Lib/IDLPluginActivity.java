package com.valnevo.Lib;

import android.content.Intent;
import android.os.Bundle;

/**
 * An activity of a plugin. It runs inside a proxy activity of the host, which hands it its
 * lifecycle.
 */
public interface IDLPluginActivity {
    /** Joins the plugin activity to the proxy that runs it; intent is the one that started it, or null. */
    void attach(IDLProxyActivity proxyActivity, DLPluginPackage pluginPackage, Intent intent);

    /** Leaves the proxy (a cached plugin activity outlives it). */
    void disAttach();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** A cached plugin activity that is started again gets the new intent here. */
    void peformOnNewIntent(Intent intent);
}
