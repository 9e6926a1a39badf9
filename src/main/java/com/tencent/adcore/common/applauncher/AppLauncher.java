/*
 * Checks whether a URL may be handed to another app and, on request, asks the user before opening
 * it. openAppWithDialog wraps the caller's AppLauncherListener in three dialog listeners and shows
 * them in the host's custom dialog from AdCoreServiceHandler, or falls back to a platform
 * AlertDialog. openAppByUrl and openAppFromItem first reject empty or blacklisted URLs. They then
 * resolve an ACTION_VIEW intent, as openAppDirect also does, and answer true only when the
 * resolved activity belongs to the expected package. Only the dialog path starts an activity; the
 * other methods just answer whether the URL would reach that package.
 */
package com.tencent.adcore.common.applauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.adcore.data.AdCoreItem;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.service.AppAdCoreConfig;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdCoreServiceHandler;

public class AppLauncher {
    /**
     * Also used by OpenAppClickListener, so log lines from the dialog's open button share this
     * tag.
     */
    static final String TAG = AppLauncher.class.getSimpleName();

    /**
     * The caller learns the user's choice here: onResult after the open button, with whether
     * startActivity succeeded, and onDeny after the cancel button or a cancel by the back key.
     */
    public interface AppLauncherListener {
        void onResult(boolean open);

        void onDeny();
    }

    /**
     * 支持直接被系统处理的以及应用自己处理的URL
     * 带dialog版本
     *
     * @param url            执行打开Activity的url
     * @param destinationApp 目标要打开的app的名字
     * @param listener       用户操作之后的回调，不是想要打开的应用的回调
     * @return 弹出的dialog，创建失败时返回null
     */
    public static Dialog openAppWithDialog(Context context, String url, String destinationApp,
        AppLauncherListener listener) {
        Dialog dialog = null;
        try {
            // For a host app named A and a destinationApp of B, the text reads "A"想要打开"B".
            String message = "\"" + AdCoreUtils.getAppName(context) + "\"想要打开\"" + destinationApp + "\"";

            OpenAppClickListener openAppClickListener = new OpenAppClickListener(url, listener, context);

            DenyClickListener denyClickListener = new DenyClickListener(listener);

            DenyCancelListener denyCancelListener = new DenyCancelListener(listener);

            // A non-Activity context leaves this null, and both dialog paths below then receive
            // null.
            Activity contextAsActivity = null;
            if (context instanceof Activity) {
                contextAsActivity = (Activity) context;
            }
            AdCoreServiceHandler handler = AppAdCoreConfig.getInstance().getAdServiceHandler();
            if (handler != null) {
                dialog = handler.showCustomDialog(contextAsActivity, message, "打开", openAppClickListener, "取消",
                                denyClickListener, denyCancelListener);
            }
            // Falls back both when no handler is configured and when the handler returned no
            // dialog.
            if (dialog == null) {
                try {
                    dialog = new AlertDialog.Builder(contextAsActivity).setMessage(message)
                            .setPositiveButton("打开", openAppClickListener).setNegativeButton("取消", denyClickListener)
                            .setOnCancelListener(denyCancelListener).show();
                    // The message view is looked up by the platform id and may be absent, hence
                    // the null check before centering the text.
                    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setGravity(Gravity.CENTER);
                    }
                    // Only taps outside the dialog are blocked; the back key still cancels it and
                    // reaches DenyCancelListener.
                    dialog.setCanceledOnTouchOutside(false);
                } catch (Throwable t) {
                    SLog.e(TAG, "openAppWithDialog, create dialog error.", t);
                }
            }

        } catch (Throwable t) {
            // Any failure, including one from the custom handler, ends with a null return so
            // callers can treat it as no dialog shown.
            SLog.e(TAG, "open app failed", t);
            dialog = null;
        }
        return dialog;
    }

    /**
     * @param context
     * @param url
     * @return true表示当前url可以被处理
     */
    public static boolean openAppByUrl(Context context, String url, String packageName) {
        // A null context, an empty URL or a blacklisted prefix all answer false before any intent
        // resolution.
        if (context == null || TextUtils.isEmpty(url) || isUrlBlocked(url)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean openDirectly = resolvesToPackage(context, intent, packageName);
        return openDirectly;
    }

    /**
     * @return true表示当前url满足黑名单规则，将要被拦截
     */
    public static boolean isUrlBlocked(String url) {
        boolean result = false;
        String backlist = AdCoreConfig.getInstance().getOpenAppBlackList();
        SLog.i(TAG, "checkUrlCanBeOpen black list: " + backlist);
        if (!TextUtils.isEmpty(backlist)) {
            try {
                String[] prifix = backlist.split(",");
                if (prifix.length > 0) {
                    for (String host : prifix) {
                        // Plain case-sensitive prefix match on the raw URL string.
                        if (url.startsWith(host)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable t) {
                // On an exception the loop stops and the method answers false, as if the URL were
                // not blocked.
                SLog.e(TAG, t);
            }
        }
        return false;
    }

    /**
     * 检查url是否会由目标包名的应用处理
     *
     * @param context        context
     * @param url            要打开这个url
     * @param destinationApp 期望的目标包名，解析到该包名时返回true
     */
    public static boolean openAppDirect(Context context, String url, String destinationApp) {
        boolean openDirectly = false;
        // Unlike openAppByUrl, this path applies no empty-URL or blacklist check before resolving.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        openDirectly = resolvesToPackage(context, intent, destinationApp);
        return openDirectly;
    }

    private static boolean resolvesToPackage(Context context, Intent intent, String destinationApp) {
        if (context != null && intent != null) {
            // resolveActivity gives null when nothing handles the intent; when several apps match
            // with no default, the platform's chooser component comes back, whose package differs
            // from the target, so the answer is false.
            ComponentName resolve = intent.resolveActivity(context.getPackageManager());
            // equals is called on the resolved name, so a null destinationApp simply yields false.
            if (resolve != null && resolve.getPackageName() != null && resolve.getPackageName().equals(destinationApp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean openAppFromItem(AdCoreItem item, Context context) {
        // When the item has opening disabled, the scheme and package are never read or checked.
        return item.isOpenAppEnable()
            && openAppByUrl(context, item.getOpenAppScheme(), item.getOpenAppPackage());
    }
}
