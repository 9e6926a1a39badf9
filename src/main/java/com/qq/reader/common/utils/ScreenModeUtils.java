/*
 * Sets up an activity's or window's status bar, navigation bar and display-cutout handling for the
 * reading screens. It toggles window flags and decor-view system UI visibility bits, and tints the
 * status bar either through Window.setStatusBarColor called by reflection or, on KitKat, by laying
 * a colored view over the decor. It picks dark or light status-bar icons through whichever route
 * first succeeds and caches that choice in statusbar_type. It sorts the device into one of the
 * DEVICE_BRAND_* codes and checks per-brand settings for whether content may fill the cutout. It
 * turns that into a left/top/right/bottom margins array, which initReaderPageBezelLess pushes into
 * the page drawers and the page layout. Cutout size comes from one-shot insets listeners and stays
 * 0 until one fires, so on Android P and later isBezelLessWithDeviceBrand returns 0 and getMargins
 * returns all zeros before then.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.cutout.compat.CutoutInfo;
import com.qq.reader.common.utils.cutout.compat.WindowInsetsWrapper;
import com.qq.reader.module.readpage.readerui.ReadPageMargins;
import com.qq.reader.readengine.kernel.headerpage.HeaderPageDrawer;
import com.qq.reader.view.PageHeader;
import com.qq.reader.view.TextDrawer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenModeUtils {
    /**
     * Codes returned by isBezelLessWithDeviceBrand and used as switch keys in isFillCutout and
     * getMargins; 0, which has no constant, means no cutout was detected.
     */
    public static final int DEVICE_BRAND_OPPO_BEZEL_LESS = 1;
    public static final int DEVICE_BRAND_VIVO_BEZEL_LESS = 2;
    public static final int DEVICE_BRAND_HUAWEI_BEZEL_LESS = 3;
    public static final int DEVICE_BRAND_XIAOMI_BEZEL_LESS = 4;
    public static final int DEVICE_BRAND_LENOVO_BEZEL_LESS = 5;
    public static final int DEVICE_BRAND_ANDROID_P_BEZEL_LESS = 6;
    public static final int DEVICE_BRAND_SAMSUNG_BEZEL_LESS = 7;

    /**
     * Passing 0 to setSystemUiVisibility clears every visibility bit at once, as showStatusBar
     * does.
     */
    private static final int SYSTEM_UI_FLAG_VISIBLE = 0;

    private static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private static final int SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
    private static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    /**
     * Secure-settings key read by isFillCutout for DEVICE_BRAND_HUAWEI_BEZEL_LESS; a stored 0, or
     * no value at all because the read defaults to 0, means content may fill the cutout.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Marks the overlay view that createStatusBar adds, so a later call can find and remove it
     * instead of stacking another one.
     */
    private static final String STATUS_BAR_TINT_TAG = "screen_mode_status_bar_tint";
    /**
     * These literal values equal the platform View flags of the same names and are combined with
     * the View constants above in the bit arithmetic below.
     */
    private static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x0100;
    private static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x0200;
    private static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x0400;
    private static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
    private static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;
    /**
     * Cached icon-mode route: -1 means not yet probed, 1 means setMiuiDarkIcon, 2 means
     * setWindowDarkIcon, 3 means the light-status-bar visibility bit, and 1000 means tint with
     * R.color.status_bar_bg; setStatusBarDarkMode does nothing while it is still -1.
     */
    private static int statusbar_type = -1;
    /**
     * Safe top inset in pixels, written only by the insets listeners in initDisplayCutout and
     * samsungReflectBezelLess. On Android P and later a value above 0 is the only thing that makes
     * the device count as having a cutout.
     */
    private static int cutoutHeight = 0;
    /**
     * Default mode.
     */
    private static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    /**
     * Mode for screens that use the shortEdges display cutout mode to allow windows in the cutout areas.
     */
    private static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1;
    /**
     * Mode for screens that use the never display cutout mode to forbid windows from extending into the cutout areas.
     */
    private static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2;
    /**
     * Fixed pixel value, not scaled by density, that getMargins uses for the left, top and right
     * slots of DEVICE_BRAND_OPPO_BEZEL_LESS.
     */
    private static final int OPPO_MARGIN = 80;
    /**
     * 刘海区域右边界的横坐标，用作阅读页左右偏移
     */
    private static int cutOutLeft;

    /**
     * 添加状态栏透明的flag
     *
     */
    public static void addImmersiveStatusBarFlag(Activity activity) {
        // On Lollipop and later, unless the ROM check matches, the window draws its own status bar
        // background so the color set below takes effect. Content is also laid out under the bar.
        // On KitKat, or when the ROM check matches, the bar is made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isSpecificRomVersion21()) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setSystemUiVisibility replaces the whole bit set, so any earlier bits such as
            // hide-navigation are dropped here.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Color 0 gives a transparent bar on Lollipop and later; on KitKat setStatusBarWithColor
        // returns early and adds no overlay. The icon-mode call that follows may rewrite the decor
        // visibility bits again.
        setStatusBarWithColor(activity, 0);
        setStatusBarLightMode(activity);
    }

    /**
     * 判断是否为 EmotionUI_3.1 系统，系统属性只读取一次
     */
    public static boolean isSpecificRomVersion21() {
        // AppConfig.shortcutCreated serves as a read-once guard, so the system property is read on
        // the first call and later calls compare the value kept in AppConfig.pendingKey. If the
        // property comes back null, equals simply yields false.
        if (!AppConfig.shortcutCreated) {
            AppConfig.shortcutCreated = true;
            AppConfig.pendingKey = DisplayUtils.getSystemProperty("ro.build.version.emui");
        }
        return "EmotionUI_3.1".equals(AppConfig.pendingKey);
    }

    /**
     * Any reflection failure on Lollipop and later falls back to a translucent status bar with no
     * color. On KitKat a nonzero color is drawn as an overlay view. Below KitKat the call does
     * nothing.
     */
    public static void setStatusBarWithColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Class clazz;
            try {
                clazz = Class.forName("android.view.Window");
                Method setStatusBarColor = clazz.getDeclaredMethod("setStatusBarColor", int.class);
                setStatusBarColor.invoke(window, color);
            } catch (Exception e) {
                e.printStackTrace();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 0x00000000 has zero alpha, so the overlay would be invisible and is not created.
            if (color == 0x00000000) {
                // 颜色为0时不创建状态栏
                return;
            }

            createStatusBar(activity, color);
        }
    }

    /**
     * 创建修改过状态栏颜色的View
     */

    private static void createStatusBar(Activity activity, int color) {

        // Each call adds one view on top of the decor view, replacing the one an earlier call
        // added. Its height is AppConfig.statusBarHeight at call time, so a value of 0 gives an
        // invisible bar.
        View mStatusBarTintView = new View(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.statusBarHeight);
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.VISIBLE);
        mStatusBarTintView.setBackgroundColor(color);
        mStatusBarTintView.setTag(STATUS_BAR_TINT_TAG);
        ViewGroup mContentView = (ViewGroup) activity.getWindow().getDecorView();
        // Only a tagged view that is a direct child of the decor is removed; the new view is then
        // added last, so it draws above the decor's existing children.
        View oldTintView = mContentView.findViewWithTag(STATUS_BAR_TINT_TAG);
        if (oldTintView != null && oldTintView.getParent() == mContentView) {
            mContentView.removeView(oldTintView);
        }

        mContentView.addView(mStatusBarTintView);
    }

    /**
     * 设置状态栏深色浅色切换
     */
    public static void setStatusBarLightMode(Activity activity) {
        // Once a route is cached, dark icons are applied through it directly without probing the
        // others again. Type 1000 changes no icons; it re-tints the bar with R.color.status_bar_bg
        // instead.
        if (statusbar_type > 0) {
            if (statusbar_type == 1) {
                StatusBarDarkMode.setMiuiDarkIcon(activity, true);
            } else if (statusbar_type == 2) {
                StatusBarDarkMode.setWindowDarkIcon(activity.getWindow(), true);
            } else if (statusbar_type == 3) {
                View decorView = activity.getWindow().getDecorView();
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(flags | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (statusbar_type == 1000) {
                setStatusBarWithColor(activity, activity.getResources().getColor(R.color.status_bar_bg));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // SDK 是4.4版本或者更高版本
                if (StatusBarDarkMode.setMiuiDarkIcon(activity, true)) {
                    statusbar_type = 1;
                } else if (StatusBarDarkMode.setWindowDarkIcon(activity.getWindow(), true)) {
                    statusbar_type = 2;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0 以上只能用第三种方式了
                        View decorView = activity.getWindow().getDecorView();
                        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        decorView.setSystemUiVisibility(flags | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        statusbar_type = 3;
                    } else {
                        statusbar_type = 1000;
                    }
                }
            }
        }
    }

    /**
     * Reverses setStatusBarLightMode through the cached route. Route 3 rewrites the visibility
     * bits to layout-fullscreen alone, which drops the light bit. Route 1000 sets a transparent
     * color, which on KitKat adds no overlay and leaves any earlier overlay in place. A null
     * activity or an unprobed route does nothing.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        if (activity != null) {
            if (statusbar_type == 1) {
                StatusBarDarkMode.setMiuiDarkIcon(activity, false);
            } else if (statusbar_type == 2) {
                StatusBarDarkMode.setWindowDarkIcon(activity.getWindow(), false);
            } else if (statusbar_type == 3) {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (statusbar_type == 1000) {
                setStatusBarWithColor(activity, Color.TRANSPARENT);
            }
        }
    }

    /**
     * 清除透明的flag
     */
    public static void clearImmersiveStatusBarFlag(Activity activity) {
        // Undoes addImmersiveStatusBarFlag's window flags and clears every visibility bit; the bar
        // color and any KitKat overlay view are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 根据系统版本去适配状态栏高度现在仅针对有通知栏的 fragment
     */
    public static void changeTitleBarHeight(Fragment fragment) {
        // Pushes the title bar below the status bar by padding its top by
        // AppConfig.statusBarHeight and growing its height by the same amount. For example, a
        // status bar of 72 px and a dimension of 144 px give a 216 px title with 72 px top
        // padding. The web layout and toast bar are shifted by the same offset. The title must be
        // a RelativeLayout, and its layout params are replaced, so any earlier rules or margins on
        // it are lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fragment != null && fragment.getView() != null) {
            RelativeLayout title = (RelativeLayout) fragment.getView().findViewById(R.id.common_titler);
            if (title != null) {
                int top = AppConfig.statusBarHeight;
                title.setPadding(0, top, 0, 0);
                int height = top + (int) ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.bookstore_titlerbar_height);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                title.setLayoutParams(layoutParams);
                RelativeLayout web_layout = (RelativeLayout) fragment.getView().findViewById(R.id.webview_layout);
                if (web_layout != null) {
                    web_layout.setPadding(0, top, 0, 0);
                }
                TextView textView = (TextView) fragment.getView().findViewById(R.id.main_toastbar);
                if (textView != null) {
                    if (textView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        l.setMargins(0, top, 0, 0);
                        textView.setLayoutParams(l);
                    }
                }
            }
        }
    }

    /**
     * Same adjustment as the Fragment overload, but the views are looked up in the activity;
     * activity must be non-null.
     */
    public static void changeTitleBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout title = (RelativeLayout) activity.findViewById(R.id.common_titler);
            if (title != null) {
                int top = AppConfig.statusBarHeight;
                title.setPadding(0, top, 0, 0);
                int height = top + (int) activity.getResources().getDimension(R.dimen.bookstore_titlerbar_height);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                title.setLayoutParams(layoutParams);
                RelativeLayout web_layout = (RelativeLayout) activity.findViewById(R.id.webview_layout);
                if (web_layout != null) {
                    web_layout.setPadding(0, top, 0, 0);
                }
                TextView textView = (TextView) activity.findViewById(R.id.main_toastbar);
                if (textView != null) {
                    if (textView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        l.setMargins(0, top, 0, 0);
                        textView.setLayoutParams(l);
                    }
                }
            }
        }
    }

    /**
     * Reverses changeTitleBarHeight: the title height drops back to the dimension alone and the
     * paddings and toast margins are set to 0 rather than to any earlier values.
     */
    public static void revertTitleBarHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout title = (RelativeLayout) activity.findViewById(R.id.common_titler);
            if (title != null) {
                title.setPadding(0, 0, 0, 0);
                int height = (int) activity.getResources().getDimension(R.dimen.bookstore_titlerbar_height);

                RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                title.setLayoutParams(layoutParams);
                RelativeLayout web_layout = (RelativeLayout) activity.findViewById(R.id.webview_layout);
                if (web_layout != null) {
                    web_layout.setPadding(0, 0, 0, 0);
                }

                TextView textView = (TextView) activity.findViewById(R.id.main_toastbar);
                if (textView != null) {
                    if (textView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        l.setMargins(0, 0, 0, 0);
                        textView.setLayoutParams(l);
                    }
                }
            }
        }
    }

    /**
     * On KitKat and later, full screen hides the status bar with sticky immersive mode. Leaving
     * full screen keeps the layout-fullscreen, stable and low-profile bits, so content stays laid
     * out under the bar while the bar shows. Both cases then sync the window flags through
     * setFullScreenExtra. Below KitKat only window flags are used.
     */
    public static void setH5FullScreen(Activity activity, boolean fullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fullScreen) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE);
                setFullScreenExtra(activity, true);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_LAYOUT_STABLE);
                setFullScreenExtra(activity, false);
            }
        } else {
            setH5FullScreenOld(activity, fullScreen);
        }
    }

    public static void setFullScreenExtra(Activity activity, boolean fullScreen) {
        // A device that has the system feature checked by isOppoBezelLessDevice, but whose brand
        // code does not allow filling, gets a visible status bar, and the immersive setting is
        // skipped. On Android P and later that includes code 0 while cutoutHeight is still 0,
        // because isFillCutout returns false for 0.
        if (isOppoBezelLessDevice(activity) && !isFillCutout(activity, isBezelLessWithDeviceBrand(activity))) {
            showStatusBar(activity);
            return;
        }
        // With immersive mode off, the window fullscreen flags are left untouched.
        if (!AppConfig.ThemeConfig.isImmersiveEnabled(ReaderApplication.getApplicationImp())) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (fullScreen) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Leaves FLAG_FORCE_NOT_FULLSCREEN as the only one of the two fullscreen window flags set, and
     * clears every visibility bit.
     */
    public static void showStatusBar(Activity activity) {
        // 清除全屏标示
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 清除首选项
        activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        // 添加强制显示
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Pre-KitKat path using window flags only: LAYOUT_NO_LIMITS lets the window extend past the
     * screen decorations, and FULLSCREEN and FORCE_NOT_FULLSCREEN are switched as an exclusive
     * pair.
     */
    private static void setH5FullScreenOld(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * The status-bar argument is the inverse of the immersive setting, because setStatusBar shows
     * the bar when fullScreen is true. So with immersive on, the status bar is hidden.
     */
    public static void refreshScreenDisplay(Context context, Window window) {
        setScreenDisplay(context, window, !AppConfig.ThemeConfig.isImmersiveEnabled(context),
                         AppConfig.AppConfigPrefs.isNavigationHidden(context));
    }

    /**
     * 直接设置屏幕显示状态 fullScreen = true 显示状态栏 navigationHide = true 显示navigation
     */
    public static void setScreenDisplay(Context context, Window window, boolean fullScreen, boolean navigationHide) {
        // Status bar first, then navigation; each one reads the decor's current bits and writes
        // them back, so the second call builds on the first call's result.
        setStatusBar(context, window, fullScreen);
        setNavigation(context, window, navigationHide);
    }

    /**
     * 直接设置状态栏显示状态
     */
    public static void setStatusBar(Context context, Window window, boolean fullScreen) {
        // A true fullScreen clears SYSTEM_UI_FLAG_FULLSCREEN, so the status bar shows. Unrelated
        // bits are kept because the calculation starts from the decor's current bits, and sticky
        // immersive is always added.
        if (window == null) {
            return;
        }
        if (context == null) {
            return;
        }
        int defaultSystemUiFlag = window.getDecorView().getSystemUiVisibility();

        int deviceBrand = isBezelLessWithDeviceBrand(context);

        int systemUiFlag = defaultSystemUiFlag;

        systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (AppConfig.ThemeConfig.isImmersiveEnabled(context)) {
            systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // With a cutout that may be filled, content is always laid out under the status bar,
        // whatever the immersive setting, and the bar is hidden only when fullScreen is false. For
        // example, code 3 with a stored notch status of 1 is not fillable, so both bits are
        // cleared: the bar always shows and content starts below it.
        if (deviceBrand != 0) {//有刘海
            if (isFillCutout(context, deviceBrand)) {//允许自适应刘海
                systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                if (!fullScreen) {
                    systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_FULLSCREEN;
                } else {
                    systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_FULLSCREEN;
                }
            } else {
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_FULLSCREEN;
            }
        } else {//无刘海
            if (fullScreen) {
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_FULLSCREEN;
            }
        }

        // The window FLAG_FULLSCREEN is kept in step with the computed SYSTEM_UI_FLAG_FULLSCREEN
        // bit, so both mechanisms agree on whether the status bar is hidden.
        if ((systemUiFlag & SYSTEM_UI_FLAG_FULLSCREEN) == SYSTEM_UI_FLAG_FULLSCREEN) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        window.getDecorView().setSystemUiVisibility(systemUiFlag);

    }

    /**
     * A true navigationHide clears SYSTEM_UI_FLAG_HIDE_NAVIGATION, so the navigation bar shows.
     * With immersive off it is forced to true, so the bar always shows in that case.
     */
    public static void setNavigation(Context context, Window window, boolean navigationHide) {
        if (window == null) {
            return;
        }
        if (context == null) {
            return;
        }

        if (!AppConfig.ThemeConfig.isImmersiveEnabled(context)) {
            navigationHide = true;
        }

        int defaultSystemUiFlag = window.getDecorView().getSystemUiVisibility();

        int deviceBrand = isBezelLessWithDeviceBrand(context);

        int systemUiFlag = defaultSystemUiFlag;

        systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Content is laid out under the navigation bar only when the stored preference is not
        // hidden and immersive is on. For example, immersive on and preference false means
        // refreshScreenDisplay passes false, so both the layout bit and the hide bit get set.
        if (!AppConfig.AppConfigPrefs.isNavigationHidden(context) && AppConfig.ThemeConfig.isImmersiveEnabled(context)) {
            systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        if (deviceBrand != 0) {//有刘海
            if (isFillCutout(context, deviceBrand)) {//允许自适应刘海
                if (navigationHide) {
                    systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                } else {
                    systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            } else {
                // When the cutout may not be filled, the navigation bar always shows and content
                // is kept above it.
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        } else {//无刘海
            if (navigationHide) {
                systemUiFlag = systemUiFlag & ~SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                systemUiFlag = systemUiFlag | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiFlag);
    }

    /**
     * Checks are applied in order: below KitKat, a model string containing M460A, and a null
     * context each give false. Next comes the framework bool config_showNavigationBar, which the
     * qemu.hw.mainkeys property can override, with "1" giving false and "0" giving true. If that
     * resource does not exist, the result is the absence of a permanent menu key.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        boolean hasNavigationBar = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return hasNavigationBar;
        }

        // M460A 机型按无导航栏处理
        if (Build.MODEL.contains("M460A")) {
            return hasNavigationBar;
        }

        if (context == null) {
            return hasNavigationBar;
        }

        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0){
            hasNavigationBar = rs.getBoolean(id);
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride)) {
                return false;
            } else if ("0".equals(navBarOverride)) {
                return true;
            }
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context.getApplicationContext()).hasPermanentMenuKey();
            hasNavigationBar = !hasMenuKey;
        }
        return hasNavigationBar;
    }

    /**
     * Reads qemu.hw.mainkeys through the hidden SystemProperties.get by reflection. Any Throwable
     * is swallowed and gives null, which matches neither override, so the resource value stands.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                sNavBarOverride = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    /**
     * Draws the bar background with a fixed color and requests light icons through the vendor
     * layout-params field.
     */
    public static void setMeizuStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setStatusBarWithColor(activity, 0xff444444);
        setMeizuStatusBarDarkIcon(activity, false);
    }

    /**
     * Reads the dark-icon bit from a static vendor field and sets or clears it in the instance
     * field meizuFlags, then re-applies the attributes. Returns true only when every reflection
     * step succeeds; it returns false for a null activity or when the fields do not exist.
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Calls isFeatureSupport with a fixed feature code on a vendor class found by reflection. Each
     * listed reflection failure is logged and leaves the result false.
     */
    private static boolean isVivoBezelLessDevice() {
        Boolean ret = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            if (method != null) {
                ret = (Boolean) method.invoke(FtFeature.newInstance(), 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Pure PackageManager system-feature check; it does not look at Build.BRAND.
     */
    private static boolean isOppoBezelLessDevice(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Asks a vendor utility class, found by reflection, for hasNotchInScreen. Any listed
     * reflection failure is logged and gives false.
     */
    private static boolean isHuaweiBezelLessDevice(Context context) {
        Boolean ret = false;
        try {
            Class<?> HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (method != null) {
                ret = (Boolean) method.invoke(HwNotchSizeUtil.newInstance());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the integer property ro.miui.notch with a default of 0 through reflection on
     * SystemProperties; only the value 1 counts as a cutout, and any exception gives false.
     */
    private static boolean isXiaomiBezelLessDevice(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            ret = (Integer) get.invoke(SystemProperties, valueArgs) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * If config_screen_has_notch does not exist, getIdentifier yields 0 and getBoolean throws,
     * which is caught and gives false.
     */
    private static boolean isLenovoBezelLessDevice(Context context) {
        boolean ret = false;
        try {
            ret = context.getResources()
                    .getBoolean(context.getResources().getIdentifier("config_screen_has_notch", "bool", "android"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Any non-empty framework string config_mainBuiltInDisplayCutout counts as a cutout; a missing
     * resource id or any exception gives false.
     */
    private static boolean isSamsungBezelLessDevice(Context context) {
        try {
            Resources res = context.getResources();
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = (resId > 0) ? res.getString(resId) : null;
            return !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Depends entirely on the insets listener having run; until then it reports false.
     */
    private static boolean isAndroidPBezelLessDevice() {
        return cutoutHeight > 0;
    }

    /**
     * On P and later, sets short-edges cutout mode on the window's attributes object. It then
     * installs a one-shot insets listener that records the safe top inset and the right edge of
     * the first cutout rectangle. Below P, only devices that pass isSamsungBezelLessDevice are
     * handled, through reflection. Until the listener fires, getMargins returns all zeros.
     */
    public static void initDisplayCutout(final Window window) {
        if (null != window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                final View decorView = window.getDecorView();
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // Returning before the listener removes itself means it stays installed,
                        // so the next insets dispatch tries again.
                        if (decorView.getRootWindowInsets() == null) {
                            return null;
                        }
                        DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                        if (null != cutout) {
                            cutoutHeight = cutout.getSafeInsetTop();
                            if (cutout.getBoundingRects() != null && cutout.getBoundingRects().size() >= 1) {
                                Rect cutOutRect = cutout.getBoundingRects().get(0);
                                if (cutOutRect != null) {
                                    // For example, a first cutout rectangle spanning x 400 to 680
                                    // gives cutOutLeft = 680.
                                    cutOutLeft = cutOutRect.right;
                                    Logger.i("DiggingScreen", "cutOutLeft = " + cutOutLeft);
                                }
                            }
                        }
                        // The listener removes itself before delegating to the decor's default
                        // insets handling, so later inset changes do not update the stored values.
                        decorView.setOnApplyWindowInsetsListener(null);
                        return decorView.onApplyWindowInsets(insets);
                    }
                });
            } else if (isSamsungBezelLessDevice(ReaderApplication.getApplicationImp())) {
                samsungReflectBezelLess(window);
            }
        }
    }

    public static int getCutoutHeight() {
        return cutoutHeight;
    }

    public static int getCutOutLeft() {
        return cutOutLeft;
    }

    /**
     * 区分是在那个品牌的全面屏 OPPO：1；VIVO：2；HUAWEI：3；小米：4；联想：5；安卓P：6；三星：7
     */
    public static int isBezelLessWithDeviceBrand(Context context) {
        int ret = 0;
        String brand = Build.BRAND.toLowerCase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ScreenModeUtils.isAndroidPBezelLessDevice()) {
                ret = DEVICE_BRAND_ANDROID_P_BEZEL_LESS;
            }
        } else if (brand.contains("oppo")) {
            if (ScreenModeUtils.isOppoBezelLessDevice(context)) {
                ret = DEVICE_BRAND_OPPO_BEZEL_LESS;
            }
        } else if (brand.contains("vivo")) {
            if (ScreenModeUtils.isVivoBezelLessDevice()) {
                ret = DEVICE_BRAND_VIVO_BEZEL_LESS;
            }
        } else if (brand.contains("huawei") || brand.contains("honor")) {
            if (ScreenModeUtils.isHuaweiBezelLessDevice(context)) {
                ret = DEVICE_BRAND_HUAWEI_BEZEL_LESS;
            }
        } else if (brand.contains("xiaomi")) {
            if (ScreenModeUtils.isXiaomiBezelLessDevice(context)) {
                ret = DEVICE_BRAND_XIAOMI_BEZEL_LESS;
            }
        } else if (brand.contains("lenovo") || brand.contains("motorola")) {
            if (ScreenModeUtils.isLenovoBezelLessDevice(context)) {
                ret = DEVICE_BRAND_LENOVO_BEZEL_LESS;
            }
        } else if (brand.contains("samsung")) {
            if (ScreenModeUtils.isSamsungBezelLessDevice(context)) {
                ret = DEVICE_BRAND_SAMSUNG_BEZEL_LESS;
            }
        }
        return ret;
    }

    /**
     * Slots are left, top, right and bottom, as the trailing comment says. All slots stay 0
     * without a cutout or when isFillCutout is false. Each brand fills them differently.
     */
    public static int[] getMargins(Context context) {//左上右下剪裁
        int[] margins = new int[4];
        int isBezelLess = ScreenModeUtils.isBezelLessWithDeviceBrand(context);
        if (isBezelLess != 0) {
            boolean isFillCutout = isFillCutout(context, isBezelLess);
            if (isFillCutout) {
                switch (isBezelLess) {
                    case DEVICE_BRAND_HUAWEI_BEZEL_LESS:
                        margins[0] = DisplayUtils.getScreenWidth(context);
                        margins[1] = DisplayUtils.getScreenWidth(context);
                        margins[2] = DisplayUtils.getScreenWidth(context);
                        margins[3] = 0;
                        break;
                    case DEVICE_BRAND_VIVO_BEZEL_LESS:
                        margins[0] = (int) (1.5f * DisplayUtils.getScreenWidth(context));
                        margins[1] = DisplayUtils.getScreenWidth(context);
                        margins[2] = (int) (1.5f * DisplayUtils.getScreenWidth(context));
                        margins[3] = (int) (0.75f * DisplayUtils.getScreenWidth(context));
                        break;
                    case DEVICE_BRAND_OPPO_BEZEL_LESS:
                        margins[0] = OPPO_MARGIN;
                        margins[1] = OPPO_MARGIN;
                        margins[2] = OPPO_MARGIN;
                        margins[3] = 0;
                        break;
                    case DEVICE_BRAND_XIAOMI_BEZEL_LESS:
                        margins[0] = DisplayUtils.getScreenWidth(context);
                        margins[1] = DisplayUtils.getScreenWidth(context);
                        margins[2] = DisplayUtils.getScreenWidth(context);
                        margins[3] = 0;
                        break;
                    case DEVICE_BRAND_LENOVO_BEZEL_LESS:
                        margins[0] = DisplayUtils.getScreenWidth(context);
                        margins[1] = DisplayUtils.getScreenWidth(context);
                        margins[2] = DisplayUtils.getScreenWidth(context);
                        margins[3] = 0;
                        break;
                    // Only the left and top slots come from the measured inset; for example,
                    // cutoutHeight 90 gives {90, 90, 0, 0}.
                    case DEVICE_BRAND_ANDROID_P_BEZEL_LESS:
                        if (cutoutHeight != 0) {
                            margins[0] = cutoutHeight;
                            margins[1] = cutoutHeight;
                            margins[2] = 0;
                            margins[3] = 0;
                        }
                        break;
                    // Left and right both use cutOutLeft; the top slot falls back to
                    // DisplayUtils.getScreenWidth while cutoutHeight is still 0.
                    case DEVICE_BRAND_SAMSUNG_BEZEL_LESS:
                        margins[0] = cutOutLeft;
                        margins[1] = cutoutHeight != 0 ? cutoutHeight : DisplayUtils.getScreenWidth(context);
                        margins[2] = cutOutLeft;
                        margins[3] = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        return margins;
    }

    /**
     * Returns whether content may draw into the cutout for the given brand code; code 0 returns
     * false.
     */
    public static boolean isFillCutout(Context context, int isBezelLessWithDeviceBrand) {
        boolean isFillCutout = false;
        if (isBezelLessWithDeviceBrand == 0) {
            return isFillCutout;
        }
        switch (isBezelLessWithDeviceBrand) {
            case DEVICE_BRAND_HUAWEI_BEZEL_LESS:
                // Unset or 0 allows filling; any other stored value forbids it.
                isFillCutout = Settings.Secure.getInt(context.getContentResolver(), ScreenModeUtils.DISPLAY_NOTCH_STATUS, 0) == 0;
                break;
            case DEVICE_BRAND_XIAOMI_BEZEL_LESS://MIUI
                isFillCutout = true;
                // Below JELLY_BEAN_MR1 filling is always allowed; from then on the global setting
                // force_black must be 0 or unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isFillCutout = Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 0;
                }
                break;
            case DEVICE_BRAND_OPPO_BEZEL_LESS://color OS
                String pkg = context.getPackageName();
                Object object = null;
                try {
                    Class<?> className = Class.forName("com.color.util.ColorDisplayCompatUtils");
                    Object object1 = className.getMethod("getInstance").invoke(null);
                    // Asks the vendor utility, for this app's package, whether the app should be
                    // adjusted as non-immersive; any reflection failure leaves object null.
                    object = className.getMethod("shouldNonImmersiveAdjustForPkg", pkg.getClass()).invoke(object1, pkg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isFillCutout = true;
                if (object != null) {
                    String adjust = object.toString();
                    // The result's text is compared with "true" ignoring case: a true answer
                    // forbids filling, and any other value, or a failed call, allows it.
                    isFillCutout = !String.valueOf(true).equalsIgnoreCase(adjust);
                }
                break;
            case DEVICE_BRAND_VIVO_BEZEL_LESS:
            case DEVICE_BRAND_LENOVO_BEZEL_LESS://ZUI
            case DEVICE_BRAND_ANDROID_P_BEZEL_LESS://安卓9.0原生
            case DEVICE_BRAND_SAMSUNG_BEZEL_LESS:
            default:
                isFillCutout = true;
                break;
        }
        return isFillCutout;
    }

    /**
     * Read page mode 0 applies the left and right margins and zeroes every vertical offset; any
     * other mode applies the top and bottom margins and zeroes every horizontal offset. Because
     * each branch resets the other axis, switching modes leaves no stale offsets. For example,
     * {90, 90, 0, 0} in mode 0 gives a left offset of 90, a right offset of 0, and the same 90 as
     * HeaderPageDrawer's top padding.
     */
    public static void initReaderPageBezelLess(Context context, View readPageParent) {
        int[] margins = ScreenModeUtils.getMargins(context);
        if (null != margins) {
            if (AppConfig.ThemeConfig.getReadPageMode(context.getApplicationContext()) == 0) {
                ReadPageMargins.setLeft(margins[0]);
                ReadPageMargins.setRight(margins[2]);
                HeaderPageDrawer.setPaddingTop(margins[0]);
                HeaderPageDrawer.setPaddingBottom(margins[2]);
                TextDrawer.setOffsetX(margins[0]);
                PageHeader.setExtraPaddingLeft(margins[0]);
                // readPageParent must sit in a RelativeLayout, or this cast throws; its top margin
                // is kept and its bottom margin is set to 8 dp.
                RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) readPageParent.getLayoutParams();
                rel.setMargins(margins[0], rel.topMargin, margins[2], DisplayUtils.dpToPx(8.0F));
                ReadPageMargins.setTop(0);
                ReadPageMargins.setBottom(0);
                TextDrawer.setOffsetY(0);
                PageHeader.setExtraPaddingTop(0);
                HeaderPageDrawer.setPaddingRight(0);
                HeaderPageDrawer.setPaddingLeft(0);
            } else {
                ReadPageMargins.setTop(margins[1]);
                TextDrawer.setOffsetY(margins[1]);
                PageHeader.setExtraPaddingTop(margins[1]);
                ReadPageMargins.setBottom(margins[3]);
                // In this mode HeaderPageDrawer takes its right padding from the top slot and its
                // left padding from the bottom slot; for example, {90, 90, 0, 0} gives right 90
                // and left 0.
                HeaderPageDrawer.setPaddingRight(margins[1]);
                HeaderPageDrawer.setPaddingLeft(margins[3]);
                RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) readPageParent.getLayoutParams();
                // The 8 dp bottom gap is increased by the bottom slot in this mode.
                rel.setMargins(0, rel.topMargin, 0, DisplayUtils.dpToPx(8.0F) + margins[3]);
                ReadPageMargins.setLeft(0);
                ReadPageMargins.setRight(0);
                TextDrawer.setOffsetX(0);
                PageHeader.setExtraPaddingLeft(0);
                HeaderPageDrawer.setPaddingTop(0);
                HeaderPageDrawer.setPaddingBottom(0);
            }
        }
    }

    /**
     * From API 27, sets layoutInDisplayCutoutMode to 1, the
     * LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES value, by reflection and re-applies the
     * attributes. A failure is only logged, and the insets listener is installed anyway.
     */
    private static void samsungReflectBezelLess(Window window) {
        if (null != window && Build.VERSION.SDK_INT >= 27) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Class params = lp.getClass();
                Field layoutInDisplayCutoutMode = params.getField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.setInt(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // A null insets object returns null and keeps the listener installed, so a
                    // later dispatch tries again.
                    if (null == insets) {
                        return null;
                    }
                    try {
                        CutoutInfo cutout = new WindowInsetsWrapper(insets).toCutoutInfo();
                        if (null != cutout) {
                            cutoutHeight = cutout.getSafeInsetTop();
                            if (cutout.getBoundingRects() != null && cutout.getBoundingRects().size() >= 1) {
                                Rect cutOutRect = cutout.getBoundingRects().get(0);
                                if (cutOutRect != null) {
                                    cutOutLeft = cutOutRect.right;
                                }
                            }
                        }
                        // The listener removes itself only after a successful read, so an
                        // exception above leaves it installed and returns the insets unchanged.
                        decorView.setOnApplyWindowInsetsListener(null);
                        return decorView.onApplyWindowInsets(insets);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * 修改readPageTopDialog高度和Window
     * 避免三星刘海屏遮住内容
     */
    public static void refreshReadPageTopDialogBezelLess(Context context, Window window) {
        if (window != null) {
            if (isBezelLessWithDeviceBrand(context) == DEVICE_BRAND_SAMSUNG_BEZEL_LESS) {
                int defHeight = context.getResources().getDimensionPixelSize(R.dimen.readpage_topbar_height);
                int readMode = AppConfig.ThemeConfig.getReadPageMode(context);
                int systemUiFlag = window.getDecorView().getSystemUiVisibility();
                if (readMode == 1) {
                    systemUiFlag &= ~SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    WindowManager.LayoutParams attr = window.getAttributes();
                    attr.height = defHeight;
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    window.setAttributes(attr);
                } else if (readMode == 0) {
                    systemUiFlag |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    WindowManager.LayoutParams attr = window.getAttributes();
                    int padding = DisplayUtils.getScreenWidth(context);
                    attr.height = defHeight + padding;
                    window.getDecorView().setPadding(0, padding, 0, 0);
                    window.setAttributes(attr);
                }
                window.getDecorView().setSystemUiVisibility(systemUiFlag);
            }
        }
    }

    /**
     * 修改readPageFontDialog,readPageNightDialog高度
     * 避免三星刘海屏遮住内容
     */
    public static void refreshPopupWindowBezeLess(Context context, PopupWindow popupWindow) {
        // For DEVICE_BRAND_SAMSUNG_BEZEL_LESS only, adds the layout-fullscreen bit to the popup's
        // content view and keeps its other bits.
        if (popupWindow != null && popupWindow.getContentView() != null) {
            if (isBezelLessWithDeviceBrand(context) == DEVICE_BRAND_SAMSUNG_BEZEL_LESS) {
                View contentView = popupWindow.getContentView();
                contentView.setSystemUiVisibility(
                        contentView.getSystemUiVisibility() | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 状态栏颜色切换工具类
     */
    public static class StatusBarDarkMode {
        /**
         * @param window
         * @param isCharacterColorBlack 是否为黑色状态栏
         * @return
         */
        public static boolean setWindowDarkIcon(Window window, boolean isCharacterColorBlack) {
            // On M and later, all visibility bits are replaced, so bits set elsewhere, such as by
            // setNavigation, are dropped; any non-null window returns true. Below M, the vendor
            // dark-icon field is toggled as in setMeizuStatusBarDarkIcon, and a missing field
            // returns false.
            try {
                if (null != window) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isCharacterColorBlack) {
                            window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    } else {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                        darkFlag.setAccessible(true);
                        meizuFlags.setAccessible(true);
                        int bit = darkFlag.getInt(null);
                        int value = meizuFlags.getInt(lp);
                        if (isCharacterColorBlack) {
                            value |= bit;
                        } else {
                            value &= ~bit;
                        }
                        meizuFlags.setInt(lp, value);
                        window.setAttributes(lp);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * 通过 MIUI 的 setExtraFlags 切换状态栏黑色字体
         *
         * @param activity
         * @param isCharacterColorBlack
         * @return
         */
        public static boolean setMiuiDarkIcon(final Activity activity,
                                         boolean isCharacterColorBlack) {
            // Looks up the dark-mode extra flag on a vendor LayoutParams class and calls the
            // window's setExtraFlags by reflection; activity must be non-null. Any failure there
            // returns false before the visibility bits are touched, so setStatusBarLightMode moves
            // on to the next route.
            Window window = activity.getWindow();
            if (null != window) {
                Class clazz = window.getClass();
                try {
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    // The field is static, so the object passed to getInt is ignored.
                    int darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (isCharacterColorBlack) {
                        // The second argument is the same bit in both calls; only the first
                        // argument differs between setting and clearing.
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                    } else {
                        extraFlagField.invoke(window, 0, darkModeFlag);
                    }

                } catch (Exception e) {
                    return false;
                }
                try {
                    // On M and later, the same platform visibility bits as setWindowDarkIcon are
                    // written as well; an exception in this part is ignored and the method still
                    // returns true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isCharacterColorBlack) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                return false;
            }
            return true;
        }
    }
}
