/*
 * Static entry point for screen adaptation. adapt builds one AdaptationDispatcher around the
 * config's listener on first use and then reuses it. That listener calls back into
 * applyAdaptation, cancelAdaptation or applyFixedScale, and each of these ends in applyMetrics.
 * applyMetrics writes density, scaledDensity and densityDpi into the DisplayMetrics of both the
 * application and the activity, and for MiuiResources or XResources also into their hidden
 * mTmpMetrics. init must come before any adaptation, since the values come from
 * ScreenAdaptationConfig.
 */
package com.qq.reader.common.screen;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.screen.api.AdaptationListener;
import com.qq.reader.common.screen.api.ScaleAdaptation;
import com.qq.reader.common.utils.SystemUtil;

import java.lang.reflect.Field;

public class ScreenAdaptationUtil {
    private static AdaptationDispatcher dispatcher;

    /**
     * 初始化适配配置，仅首次调用生效。
     */
    public static void init(final Application application) {
        // A non-null application marks the config as already initialised, so later calls cannot
        // replace the recorded base metrics.
        if (null == ScreenAdaptationConfig.getInstance().getApplication()) {
            ScreenAdaptationConfig.getInstance().init(application);
        }
    }

    /**
     * 对Activity应用适配，object决定使用的适配策略。
     */
    public static void adapt(final Object object, final Activity activity) {
        // When adaptation is unsupported nothing is written, not even a cancel, so the activity
        // keeps the system values.
        if (isAdaptEnabled()) {
            if (null == dispatcher) {
                // 基本策略通过ScreenAdaptationConfig.getInstance().getListener()得到
                final AdaptationListener listener = ScreenAdaptationConfig.getInstance().getListener();
                dispatcher = new AdaptationDispatcher(listener);
            }
            dispatcher.adapt(object, activity);
        }
    }

    /**
     * 是否启用屏幕适配
     */
    private static boolean isAdaptEnabled() {
        return !SystemUtil.isAdaptationUnsupported();
    }

    /**
     * 默认应用适配。不加任何参数。
     * 其内部会调用applyMetrics
     */
    public static void applyAdaptation(final Activity activity) {
        final ScreenMetrics metrics = ScreenAdaptationConfig.getInstance().getAdaptedMetrics();
        Logger.i("ScreenAdaptationUtil", "adapting... " + activity.getClass().getName() + " after:" + metrics.getDensity());
        applyMetrics(activity, metrics.getDensity(), metrics.getScaledDensity(), metrics.getDensityDpi());
    }

    /**
     * 应用metrics参数
     */
    public static void applyMetrics(final Activity activity, final float density, final float scaledDensity,
                                    final int densityDpi) {
        // Both sets are written because the application and the activity each hold their own
        // Resources; the application's values also reach code that reads sizes through the
        // application.
        final DisplayMetrics appMetrics = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics();
        final DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        // 首先处理下metrics
        setMetrics(appMetrics, density, scaledDensity, densityDpi);
        setMetrics(activityMetrics, density, scaledDensity, densityDpi);
        // MIUI适配
        final DisplayMetrics activityTmpMetrics = getTmpMetrics(activity.getResources());
        final DisplayMetrics appTmpMetrics = getTmpMetrics(ReaderApplication.getApplicationImp().getResources());
        if (null != activityTmpMetrics) {
            setMetrics(activityTmpMetrics, density, scaledDensity, densityDpi);
        }
        if (null != appTmpMetrics) {
            setMetrics(appTmpMetrics, density, scaledDensity, densityDpi);
        }
    }

    /**
     * 设置Metrics的值
     */
    public static void setMetrics(final DisplayMetrics metrics, final float density, final float scaledDensity,
                                  final int densityDpi) {
        // Only the three density fields change; pixel sizes are left alone.
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }

    /**
     * 取消适配，恢复为init时记录的基准Metrics。
     */
    public static void cancelAdaptation(final Activity activity) {
        // The base metrics include any scaledDensity refreshed by a font change since init.
        final ScreenMetrics metrics = ScreenAdaptationConfig.getInstance().getBaseMetrics();
        Logger.i("ScreenAdaptationUtil", "cancelAdaptation... " + activity.getClass().getName() + " after:" + metrics.getDensity());
        applyMetrics(activity, metrics.getDensity(), metrics.getScaledDensity(), metrics.getDensityDpi());
    }

    /**
     * 按指定的设计宽度适配，完成后恢复原来的设计宽度。
     */
    public static void applyFixedScale(final ScaleAdaptation adaptation, final Activity activity) {
        final int designWidth = adaptation.getScale();
        // A non-positive scale leaves the activity's metrics as they are.
        if (designWidth <= 0) {
            return;
        }
        final int oldDesignWidth = ScreenAdaptationConfig.getInstance().getDesignWidth();
        // setDesignWidth rewrites the shared adapted metrics, so the old width is restored right
        // after the values are copied into the activity. On a 1080 px side, a scale of 400 gives
        // this activity density 2.7 and densityDpi 432. Restoring 360 then resets the shared
        // values to 3.0 and 480.
        ScreenAdaptationConfig.getInstance().setDesignWidth(designWidth);
        applyAdaptation(activity);
        ScreenAdaptationConfig.getInstance().setDesignWidth(oldDesignWidth);
    }

    /**
     * 获取mTmpMetrics ;
     */
    private static DisplayMetrics getTmpMetrics(final Resources resources) {
        DisplayMetrics tmpMetrics = null;
        // Matched on the simple class name of the Resources subclass.
        if ("MiuiResources".equals(resources.getClass().getSimpleName()) || "XResources".equals(resources.getClass().getSimpleName())) {
            try {
                // The field is looked up on Resources itself. Any reflection failure is swallowed
                // and null is returned, so the caller skips the extra write.
                final Field field = Resources.class.getDeclaredField("mTmpMetrics");
                field.setAccessible(true);
                tmpMetrics = (DisplayMetrics) field.get(resources);
            } catch (final Exception e) {
            }
        }

        return tmpMetrics;
    }
}
