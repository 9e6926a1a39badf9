/*
 * A host activity that makes a CachedProxyActivity in onCreate and forwards start, resume, pause
 * and stop to the plugin activity it holds. The plugin gets start and resume after the host's own,
 * and pause and stop before them. While there is no plugin activity, each callback runs only the
 * host's part.
 */
package com.valnevo.Lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnevo.internal.CachedProxyActivity;

/**
 * The host's proxy activity: started with the extras dl.extra.package and dl.extra.class, it loads
 * that plugin activity through CachedProxyActivity and hands it its lifecycle.
 */
public class DLProxyActivity extends Activity implements IDLProxyActivity {
    private CachedProxyActivity impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl = new CachedProxyActivity(this);
        impl.onCreate(savedInstanceState, getIntent());
    }

    public IDLPluginActivity getPluginActivity() {
        // Null until onCreate has run.
        return impl == null ? null : impl.getPluginActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getPluginActivity() != null) {
            getPluginActivity().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getPluginActivity() != null) {
            getPluginActivity().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (getPluginActivity() != null) {
            getPluginActivity().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (getPluginActivity() != null) {
            getPluginActivity().onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (getPluginActivity() != null) {
            // The plugin is ended through impl before the host itself is destroyed; this is
            // skipped when there is no plugin activity.
            impl.exitPlugin(getIntent());
        }
        super.onDestroy();
    }
}
