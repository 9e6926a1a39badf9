/*
 * Picks one of two concrete web view wrapper classes by name and creates it by reflection, so
 * callers only ever use the abstract API declared here. The priorChoice argument can force either
 * kind; otherwise configuration decides. If the preferred class cannot be loaded, create falls
 * back to the system implementation. The kind that was actually loaded is kept in one static flag,
 * which isX5 reads.
 */
package com.tencent.adcore.webview;

import android.content.Context;
import android.view.View;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;

import java.lang.reflect.Constructor;

/**
 * AdWebView有两种：系统的WebView和X5的WebView，用AdWebViewWrapper来包装一下这两种WebView，调用者只需要调用这里的接口即可。
 */
public abstract class AdWebViewWrapper {
    /**
     * Static, so every wrapper shares it: each create call overwrites it, and isX5 on any instance
     * reports the kind from the most recent create call, not necessarily its own.
     */
    private static boolean x5InUse = false;// 表示是否开启x5WebView

    /**
     * Values for priorChoice: NONE defers to AdCoreConfig, while X5 and SYS force the choice
     * whatever the configuration says.
     */
    public static final int PRIOR_CHOICE_NONE = 0;
    public static final int PRIOR_CHOICE_X5 = 1;
    public static final int PRIOR_CHOICE_SYS = 2;

    /**
     * Overload that leaves the choice to configuration by passing PRIOR_CHOICE_NONE.
     */
    public static AdWebViewWrapper create(Context context, boolean useHardwareAccelerateForX5) {
        return create(context, useHardwareAccelerateForX5, PRIOR_CHOICE_NONE);
    }

    /**
     * Any priorChoice other than 1 or 2 behaves like NONE, so priorChoice 2 loads the system class
     * even when configuration enables x5. Returns null when no class loads, the constructor
     * throws, or the object is not an AdWebViewWrapper, so callers must null-check.
     */
    public static AdWebViewWrapper create(Context context, boolean useHardwareAccelerateForX5, int priorChoice) {
        boolean useX5 = false;
        if (priorChoice == PRIOR_CHOICE_SYS) {
            useX5 = false;
        } else if (priorChoice == PRIOR_CHOICE_X5) {
            useX5 = true;
        } else {
            useX5 = AdCoreConfig.getInstance().isX5Enabled();
        }
        SLog.d("AdWebViewWrapper", "create, isConfigX5: " + useX5 + ", priorChoice: " + priorChoice);

        AdWebViewWrapper adWebViewWrapper = null;
        Class classType = null;

        // Catching Throwable means a class missing from the classpath only logs, and classType
        // stays null.
        if (useX5) {// 根据配置来加载WebView
            try {
                classType = Class.forName("com.tencent.adwebview.appwebview.AppWebViewWrapperImpl");
                x5InUse = true;
            } catch (Throwable e) {
                SLog.e("AdWebViewWrapper", "create forName x5 error.", e);
            }
        } else {
            try {
                classType = Class.forName("com.tencent.adwebview.adapter.view.AdSysWebViewWrapperImpl");
                x5InUse = false;
            } catch (Throwable e) {
                SLog.e("AdWebViewWrapper", "create forName sys error.", e);
            }
        }
        // Also runs after the system lookup in the else branch failed, in which case the same
        // class name is simply tried once more.
        if (classType == null) {// 如果指定的WebView加载失败，则加载备用的WebView
            try {
                classType = Class.forName("com.tencent.adwebview.adapter.view.AdSysWebViewWrapperImpl");
                x5InUse = false;
            } catch (Throwable e) {
                SLog.e("AdWebViewWrapper", "create forName sys error.", e);
            }
        }
        if (classType != null) {
            try {
                // The loaded class needs a public (Context, boolean) constructor; the hardware
                // acceleration flag is passed through unchanged.
                Constructor constructor = classType.getConstructor(Context.class, boolean.class);
                Object object = constructor.newInstance(context, useHardwareAccelerateForX5);
                if (object instanceof AdWebViewWrapper) {
                    adWebViewWrapper = (AdWebViewWrapper) object;
                } else {
                    x5InUse = false;
                }
            } catch (Throwable e) {
                SLog.e("AdWebViewWrapper", "create constructor error.", e);
            }
        } else {
            SLog.w("AdWebViewWrapper", "create webview error, classType == null.");
        }

        // The toast text follows the shared flag, not the type of the returned object.
        SLog.toast(x5InUse ? "x5 webview" : " system webview");
        SLog.d("AdWebViewWrapper", "create, adWebViewWrapper: " + adWebViewWrapper + ", isX5WebViewInUse: " + x5InUse);

        return adWebViewWrapper;
    }

    /**
     * Returns the Android view that callers add to their own layout.
     */
    public abstract View getWebview();

    public abstract void loadUrl(String url);

    public abstract void goBack();

    public abstract boolean canGoBack();

    public abstract void reload();

    public abstract void destroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void setJavaScriptEnabled(boolean isEnabled);

    public abstract void setDomStorageEnabled(boolean isEnabled);

    public abstract void setDatabaseEnabled(boolean isEnabled);

    public abstract void setDatabasePath(String path);

    public abstract void setPluginState(AdPluginState state);

    public abstract void setUserAgentString(String userAgent);

    public abstract void setSupportMultipleWindows(boolean isEnabled);

    public abstract void setBuiltInZoomControls(boolean isEnabled);

    public abstract void setAcceptThirdPartyCookies(boolean isAccept);

    public abstract void setMediaPlaybackRequiresUserGesture(boolean isRequire);

    public abstract String getUserAgentString();

    public abstract String getUrl();

    public abstract void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    /**
     * Typed as Object, so the compiler cannot check the client type; each implementation decides
     * what it accepts.
     */
    public abstract void setWebChromeClient(Object webChromeClient);

    public abstract void setWebViewClient(Object webViewClient);

    public abstract void setDownloadListener(DownloadStartListener listener);

    public abstract void setOverScrollHandler(OverScrollHandler handler);

    public abstract void removeAllViews();

    public abstract void clearHistory();

    public abstract String getHitTestResultExtra();

    public abstract boolean isHitTestResultInImageOrImageAnchor();

    /**
     * Reads the shared static flag, so the result reflects the last create call.
     */
    public boolean isX5() {
        return x5InUse;
    }

    public enum AdPluginState {
        ON, ON_DEMAND, OFF
    }

    /**
     * Same parameter list as the platform's web view download callback, so implementations can
     * forward those events unchanged.
     */
    public interface DownloadStartListener {
        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                             long contentLength);
    }

    /**
     * Custom handler that will receive notifications when a relevant scroll event happens inside the WebView.
     */
    public interface OverScrollHandler {
        /**
         * Parameters match View.overScrollBy, so an implementation can pass its over-scroll
         * arguments straight through.
         */
        void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                          int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

}
