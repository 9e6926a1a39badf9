/*
 * Builds and starts the monitoring framework from the switches in MatrixConstants, and rebuilds or
 * stops plugins when a new config list arrives. initMatrix registers one listener, adds one plugin
 * per enabled switch, then initializes Matrix and starts every plugin. handleConfigChanged first
 * copies the incoming flags into MatrixConstants. If Matrix is already installed, it replaces the
 * trace and IO plugins with fresh instances or stops them; otherwise it falls back to initMatrix.
 * The single instance shares one dynamic config object and one lazily created listener across both
 * paths.
 */
package com.tencent.matrix;

import com.qq.reader.ReaderApplication;
import com.tencent.matrix.iocanary.IOCanaryPlugin;
import com.tencent.matrix.iocanary.config.IOConfig;
import com.tencent.matrix.model.IOMatrixConfig;
import com.tencent.matrix.model.MatrixConfig;
import com.tencent.matrix.model.TraceMatrixConfig;
import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.resource.ResourcePlugin;
import com.tencent.matrix.resource.config.ResourceConfig;
import com.tencent.matrix.trace.TracePlugin;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.mrs.plugin.IDynamicConfig;
import com.tencent.sqlitelint.SQLiteLint;
import com.tencent.sqlitelint.SQLiteLintPlugin;
import com.tencent.sqlitelint.config.SQLiteLintConfig;

import java.util.HashSet;
import java.util.List;

public class MatrixHandler {
    /**
     * Reads MatrixConstants on every lookup, so plugins built with it see values as they are at
     * lookup time.
     */
    private IDynamicConfig dynamicConfig;
    private PluginListener pluginListener;
    /**
     * volatile is required for the double-checked locking below, so another thread cannot see a
     * reference to a partly constructed instance.
     */
    private static volatile MatrixHandler matrixHandler;

    private MatrixHandler() {
        dynamicConfig = new ReaderMatrixDynamicConfigImpl();
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static MatrixHandler getInstance() {
        if (matrixHandler == null) {
            synchronized (MatrixHandler.class) {
                if (matrixHandler == null) {
                    matrixHandler = new MatrixHandler();
                }
            }
        }
        return matrixHandler;
    }

    /**
     * Created lazily without locking, on the first call from initMatrix or handleConfigChanged,
     * using the application object from ReaderApplication.
     */
    private PluginListener getPluginListener() {

        if (pluginListener == null) {
            pluginListener = new ReaderMatrixPluginListener(ReaderApplication.getApplicationImp());
        }
        return pluginListener;
    }

    public void initMatrix() {
        // Returns before the log sink is installed, so nothing at all is set up when every switch
        // is off.
        if (!MatrixConstants.isMatrixEnable()) {
            return;
        }
        MatrixLog.setMatrixLogImp(new ReaderMatrixLogImpl());

        Matrix.Builder builder = new Matrix.Builder(ReaderApplication.getApplicationImp());
        // The listener is registered on the builder, so every plugin added below reports its
        // lifecycle events and issues to this same object.
        builder.patchListener(getPluginListener());
        // trace
        if (MatrixConstants.TRACE_CANARY_ENABLE) {
            TraceConfig traceConfig = new TraceConfig.Builder()
                    .dynamicConfig(dynamicConfig)
                    .splashActivity("com.qq.reader.activity.SplashActivity")
                    .build();
            TracePlugin tracePlugin = new TracePlugin(traceConfig);
            builder.plugin(tracePlugin);
        }
        // ResourceCanary
        if (MatrixConstants.RESOURCE_CANARY_ENABLE) {
            ResourceConfig resourceConfig = new ResourceConfig.Builder()
                    .dynamicConfig(dynamicConfig)
                    .setDumpHprof(MatrixConstants.ResourceCanaryConstants.DUMP_HPROF)
                    .setDetectDebuger(false)
                    .build();
            ResourcePlugin resourcePlugin = new ResourcePlugin(resourceConfig);
            builder.plugin(resourcePlugin);
        }

        // IOCanary
        if (MatrixConstants.IO_CANARY_ENABLE) {
            IOConfig ioConfig = new IOConfig.Builder()
                    .dynamicConfig(dynamicConfig)
                    .build();
            IOCanaryPlugin ioCanaryPlugin = new IOCanaryPlugin(ioConfig);
            builder.plugin(ioCanaryPlugin);
        }

        // SQLiteLint
        if (MatrixConstants.SQLITELINT_ENABLE) {
            SQLiteLintConfig sqLiteLintConfig = initSQLiteLintConfig();
            SQLiteLintPlugin sqLiteLintPlugin = new SQLiteLintPlugin(sqLiteLintConfig);
            builder.plugin(sqLiteLintPlugin);
        }
        // Matrix.init must run before Matrix.with(); startAllPlugins then starts each plugin added
        // to the builder above.
        Matrix.init(builder.build());
        Matrix.with().startAllPlugins();
    }

    /**
     * The HOOK-mode constructor may throw any Throwable, including an Error. That is caught and
     * CUSTOM_NOTIFY is used instead, so a config is always returned.
     */
    private SQLiteLintConfig initSQLiteLintConfig() {
        SQLiteLintConfig sqLiteLintConfig;
        try {
            sqLiteLintConfig = new SQLiteLintConfig(SQLiteLint.SqlExecutionCallbackMode.HOOK);
        } catch (Throwable e) {
            //if error, use custom notify mode
            sqLiteLintConfig = new SQLiteLintConfig(SQLiteLint.SqlExecutionCallbackMode.CUSTOM_NOTIFY);
        }
        return sqLiteLintConfig;
    }

    private static final String SPLASH_ACTIVITY_NAME = "com.qq.reader.activity.SplashActivity";

    /**
     * 根据配置更改IO_CANARY_ENABLE，TRACE_CANARY_ENABLE等值，并重建或停止对应的plugin
     */
    public void handleConfigChanged(List<MatrixConfig> list) {

        // A null or empty list leaves both the switches and the running plugins untouched.
        if (list == null || list.size() == 0) {
            return;
        }

        // Only IO and trace configs are read and other subtypes are skipped; if the list holds two
        // configs of one kind, the later one wins.
        for (MatrixConfig mc : list) {
            if (mc instanceof IOMatrixConfig) {
                MatrixConstants.IO_CANARY_ENABLE = mc.isEnable();
            } else if (mc instanceof TraceMatrixConfig) {
                MatrixConstants.TRACE_CANARY_ENABLE = mc.isEnable();
                TraceMatrixConfig traceConfig = (TraceMatrixConfig) mc;
                MatrixConstants.TraceCanaryConstants.TRACE_FPS_ENABLE = traceConfig.isFpsEnable();
                MatrixConstants.TraceCanaryConstants.TRACE_EVIL_METHOD_ENABLE = traceConfig.isEvilmethodEnable();
            }
        }

        //do destroy plugins here
        if (Matrix.isInstalled()) {
            // The replacement plugin is added to this set and the destroyed one is removed from
            // it.
            HashSet<Plugin> plugins = Matrix.with().getPlugins();
            // When enabled, any existing trace plugin is destroyed and replaced even if it is
            // running, so the new instance reads the flags just written. The new plugin is
            // initialized with the shared application and listener, onInit is sent to the listener
            // directly, and only then is it started.
            if (MatrixConstants.TRACE_CANARY_ENABLE) {
                Plugin tp = Matrix.with().getPluginByClass(TracePlugin.class);
                if (tp != null) {
                    if (!tp.isPluginDestroyed()) {
                        tp.destroy();
                    }
                    plugins.remove(tp);
                }
                TraceConfig traceConfig = new TraceConfig.Builder()
                        .dynamicConfig(dynamicConfig)
                        .splashActivity(SPLASH_ACTIVITY_NAME)
                        .build();
                Plugin newtp = new TracePlugin(traceConfig);
                if (plugins != null) {
                    plugins.add(newtp);
                }
                newtp.init(ReaderApplication.getApplicationImp(), getPluginListener());
                getPluginListener().onInit(newtp);
                newtp.start();
            } else {
                Plugin tp = Matrix.with().getPluginByClass(TracePlugin.class);
                if (tp != null) {
                    if (tp.isPluginStarted()) {
                        tp.stop();
                    }
                }
            }

            // Same replace-or-stop steps as the trace plugin above, applied to the IO plugin.
            if (MatrixConstants.IO_CANARY_ENABLE) {
                Plugin tp = Matrix.with().getPluginByClass(IOCanaryPlugin.class);
                if (tp != null) {
                    if (!tp.isPluginDestroyed()) {
                        tp.destroy();
                    }
                    plugins.remove(tp);
                }
                IOConfig ioConfig = new IOConfig.Builder()
                        .dynamicConfig(dynamicConfig)
                        .build();
                Plugin newtp = new IOCanaryPlugin(ioConfig);
                if (plugins != null) {
                    plugins.add(newtp);
                }
                newtp.init(ReaderApplication.getApplicationImp(), getPluginListener());
                getPluginListener().onInit(newtp);
                newtp.start();
            } else {
                Plugin tp = Matrix.with().getPluginByClass(IOCanaryPlugin.class);
                if (tp != null) {
                    if (tp.isPluginStarted()) {
                        tp.stop();
                    }
                }
            }

        } else {
            // Not installed yet, so a full build runs from the switches just updated; if all four
            // are now off, initMatrix does nothing.
            initMatrix();
        }

    }

}
