/*
 * Stand-in for Tencent Matrix's plugin base (com.tencent.matrix.plugin.Plugin): the init, start, stop
 * and destroy lifecycle, reported to the PluginListener. A plugin hands issues on through onDetectIssue.
 */
package com.tencent.matrix.plugin;

import android.app.Application;

import com.tencent.matrix.report.Issue;

public abstract class Plugin {
    public static final int PLUGIN_CREATE = 0x00;
    public static final int PLUGIN_INITED = 0x01;
    public static final int PLUGIN_STARTED = 0x02;
    public static final int PLUGIN_STOPPED = 0x04;
    public static final int PLUGIN_DESTROYED = 0x08;

    private PluginListener pluginListener;
    private Application application;
    private int status = PLUGIN_CREATE;

    public void init(Application app, PluginListener listener) {
        application = app;
        pluginListener = listener;
        status = PLUGIN_INITED;
    }

    public void onDetectIssue(Issue issue) {
        // The issue's tag stays as given here; Matrix's Plugin fills a missing tag with getTag()
        // before reporting.
        issue.setPlugin(this);
        if (pluginListener != null) {
            pluginListener.onReportIssue(issue);
        }
    }

    public Application getApplication() {
        return application;
    }

    public void start() {
        if (status == PLUGIN_DESTROYED) {
            throw new RuntimeException("plugin start, but plugin has been already destroyed");
        }
        // A second start or a null listener passes quietly here, while Matrix's Plugin throws in
        // both cases.
        status = PLUGIN_STARTED;
        if (pluginListener != null) {
            pluginListener.onStart(this);
        }
    }

    public void stop() {
        if (status == PLUGIN_DESTROYED) {
            throw new RuntimeException("plugin stop, but plugin has been already destroyed");
        }
        status = PLUGIN_STOPPED;
        if (pluginListener != null) {
            pluginListener.onStop(this);
        }
    }

    public void destroy() {
        if (isPluginStarted()) {
            stop();
        }
        status = PLUGIN_DESTROYED;
        if (pluginListener != null) {
            pluginListener.onDestroy(this);
        }
    }

    public String getTag() {
        return getClass().getName();
    }

    public boolean isPluginStarted() {
        return status == PLUGIN_STARTED;
    }

    public boolean isPluginStopped() {
        return status == PLUGIN_STOPPED;
    }

    public boolean isPluginDestroyed() {
        return status == PLUGIN_DESTROYED;
    }
}
