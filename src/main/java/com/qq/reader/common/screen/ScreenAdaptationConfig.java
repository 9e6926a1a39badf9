/*
 * Keeps, in one lazily created instance, the device's original density values and a second set
 * scaled to the design width. init must run first, because getAdaptedMetrics, setDesignWidth and
 * getMinScreenSize all read the application and the metrics it sets. After that, the adapted set
 * is recomputed lazily when the shorter screen side changes and at once when the design width
 * changes. A registered callback keeps the base scaledDensity in step with font-size changes.
 */
package com.qq.reader.common.screen;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.screen.api.AdaptationListener;
import com.qq.reader.common.screen.api.AdaptationPlugin;

/**
 * 适配的总入口。
 * 以屏幕较短边的px值除以设计宽度（dp）得到适配后的density，
 * scaledDensity与density保持原有比例，densityDpi为160乘以density。
 */
public class ScreenAdaptationConfig {
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    private static volatile ScreenAdaptationConfig instance;
    private static String TAG = "ScreenAdaptationConfig";
    /**
     * Shorter screen side in px from which adaptedMetrics was last computed; getAdaptedMetrics
     * compares against it.
     */
    private int screenWidth;
    private Application application;
    /**
     * 基准数据。
     */
    private ScreenMetrics baseMetrics;
    // 适配后的数据
    private ScreenMetrics adaptedMetrics;
    /**
     * 适配插件。
     */
    private AdaptationPlugin plugin;
    /**
     * 默认适配监听器，应用适配策略
     */
    private AdaptationListener listener;
    /**
     * 宽度设置。
     */
    private int designWidth;

    /**
     * 单例模式必不可少的。
     */
    private ScreenAdaptationConfig() {
        // Default design width of 360 dp.
        designWidth = 360;
        listener = new AdaptationHandler();
    }

    public static ScreenAdaptationConfig getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (ScreenAdaptationConfig.class) {
            if (null == instance) {
                instance = new ScreenAdaptationConfig();
            }
        }
        return instance;
    }

    /**
     * 记录基准数据，并按设计宽度计算适配后的数据。
     */
    public void init(final Application app) {
        this.application = app;
        final DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();
        // 首次初始化基准数据
        final float baseDensity = displayMetrics.density;
        final float baseScaledDensity = displayMetrics.scaledDensity;
        final int baseDensityDpi = displayMetrics.densityDpi;
        baseMetrics = new ScreenMetrics(baseDensity, baseScaledDensity, baseDensityDpi);
        // A font change refreshes only the base scaledDensity; adaptedMetrics picks up the new
        // ratio only when it is next recomputed.
        app.registerComponentCallbacks(new ComponentCallbacks() {

            @Override
            public void onConfigurationChanged(final Configuration newConfig) {
                if (null != newConfig) {
                    if (newConfig.fontScale > 0.0F) {
                        baseMetrics.setScaledDensity(app.getResources().getDisplayMetrics().scaledDensity);
                    }
                }
            }

            @Override
            public void onLowMemory() {
            }

        });
        screenWidth = getMinScreenSize();
        // The screen's size in pixels, which the app's views read as AppConfig.failCount (width)
        // and AppConfig.pendingTaskCount (height).
        AppConfig.failCount = displayMetrics.widthPixels;
        AppConfig.pendingTaskCount = displayMetrics.heightPixels;
        Logger.i(TAG, "Constant.screenWidth" + AppConfig.failCount);
        // Example: a shorter side of 1080 px and a design width of 360 give density 3.0 and
        // densityDpi 480. With base density 2.75 and scaledDensity 3.025, the adapted
        // scaledDensity is 3.025 / 2.75 * 3.0 = 3.3. The dpi cast truncates.
        final float baserDensity = screenWidth / (float) designWidth;
        adaptedMetrics = new ScreenMetrics(baserDensity, baseScaledDensity / baseDensity * baserDensity,
                (int) (baserDensity * 160));
        Logger.i(TAG, "init completed!");
    }

    public Application getApplication() {
        return application;
    }

    public AdaptationPlugin getPlugin() {
        return plugin;
    }

    public AdaptationListener getListener() {
        return listener;
    }

    public ScreenMetrics getBaseMetrics() {
        return baseMetrics;
    }

    /**
     * 屏幕较短边变化后重新计算适配数据
     */
    public ScreenMetrics getAdaptedMetrics() {
        // Because only the shorter side is compared, rotating the screen alone leaves the cached
        // values untouched. A changed size recomputes them in place, so callers holding the
        // returned object see the update.
        final int newScreenSize = getMinScreenSize();
        if (newScreenSize != screenWidth) {
            final float desiredWidth = newScreenSize / (float) designWidth;
            // Uses the current base ratio, so a font-scale change recorded by the callback in init
            // is applied here.
            final float desiredDensity = baseMetrics.getScaledDensity() / baseMetrics.getDensity() * desiredWidth;
            adaptedMetrics.setDensity(desiredWidth);
            adaptedMetrics.setScaledDensity(desiredDensity);
            adaptedMetrics.setDensityDpi((int) (desiredWidth * 160));
            screenWidth = newScreenSize;
        }
        return adaptedMetrics;
    }

    /**
     * 获取较小的屏幕尺寸，单位px
     */
    private int getMinScreenSize() {
        final DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // When both sides are equal, widthPixels is returned, which is the same value.
        return displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels
                : displayMetrics.widthPixels;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    /**
     * 需要指定设计尺寸的时候调用
     */
    public void setDesignWidth(final int designWidth) {
        // Recomputes from the stored screenWidth without re-reading the display. The width must be
        // positive, since zero would make the density infinite.
        this.designWidth = designWidth;
        final float desiredWidth = screenWidth / (float) designWidth;
        final float desiredDensity = baseMetrics.getScaledDensity() / baseMetrics.getDensity() * desiredWidth;
        adaptedMetrics.setDensity(desiredWidth);
        adaptedMetrics.setScaledDensity(desiredDensity);
        adaptedMetrics.setDensityDpi((int) (desiredWidth * 160));
    }

}
