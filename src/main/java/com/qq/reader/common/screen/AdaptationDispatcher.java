/*
 * Wraps an adaptation strategy in optional plugin hooks. Each adapt call runs the plugin's
 * beforeAdapt, then the delegate, then afterAdapt.
 */
package com.qq.reader.common.screen;

import android.app.Activity;

import com.qq.reader.common.screen.api.AdaptationListener;
import com.qq.reader.common.screen.api.AdaptationPlugin;

public class AdaptationDispatcher implements AdaptationListener {

    private AdaptationListener delegate;

    public AdaptationDispatcher(final AdaptationListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void adapt(final Object target, final Activity activity) {
        // The plugin is fetched on every call rather than cached. A null plugin or a null delegate
        // only skips its own step and lets the others run.
        final AdaptationPlugin plugin = ScreenAdaptationConfig.getInstance().getPlugin();
        if (null != plugin) {
            plugin.beforeAdapt(target, activity);
        }
        if (null != delegate) {
            delegate.adapt(target, activity);
        }
        if (null != plugin) {
            plugin.afterAdapt(target, activity);
        }
    }

}
