/*
 * Opens a permission or app-settings screen for this app, picking a vendor-specific screen from
 * the lower-cased device brand. Any other brand gets the system application details page. Each
 * vendor method builds an intent, starts it from the application context, and calls openAppDetails
 * when starting fails. openAppDetails itself only logs on failure, so it ends every fallback
 * chain.
 */
package com.qq.reader.common.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.qq.reader.ReaderApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 第三方打开权限设置帮助类
 */

public class PermissionSettingsHelper {

    /**
     * Read once at class load, so the application instance must exist before this class is first
     * used.
     */
    private static String packageName = ReaderApplication.getApplicationImp().getPackageName();

    /**
     * 打开权限设置页面
     */
    public static void openPermissionSettings() {
        // Matching uses contains on the lower-cased brand, so brand strings with extra text still
        // match; checks run in order and the first hit wins.
        String brand = Build.BRAND.toLowerCase();
        if (brand.contains("xiaomi")) {
            openMiuiPermissions();
        } else if (brand.contains("huawei")) {
            openHuaweiSettings();
        } else if (brand.contains("oppo")) {
            openOppoSettings();
        } else if (brand.contains("vivo")) {
            openVivoSettings();
        } else if (brand.contains("samsung")) {
            openSamsungSettings();
        } else if (brand.contains("meizu")) {
            openMeizuSecurity();
        } else {
            openAppDetails();
        }
    }

    /**
     * hua wei
     */

    private static void openHuaweiSettings() {
        try {
            Intent intent = new Intent(packageName);
            // Starting an activity from the application context rather than an activity requires
            // the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp =
                    new ComponentName("com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            ReaderApplication.getApplicationImp().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetails();
        }
    }

    /**
     * @return 版本名称
     */

    private static String getMiuiVersion() {
        String propName = "ro.miui.ui.version.name";
        String line;
        BufferedReader input = null;
        try {
            // Runs the platform getprop tool as a child process and reads the first line the
            // command prints.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null means the version is unknown, which sends the caller to its else branch.
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * 打开小米权限设置
     */
    private static void openMiuiPermissions() {
        try {
            String version = getMiuiVersion();
            Intent localIntent = new Intent();
            // Versions 6 and 7 use the older editor activity; any other value, including null,
            // takes the else branch with a different activity name.
            if ("V6".equals(version) || "V7".equals(version)) {
                localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", packageName);
            } else {
                localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", packageName);
            }

            ReaderApplication.getApplicationImp().startActivity(localIntent);
        } catch (Exception e) {
            //补救措施
            openAppDetails();
        }
    }

    /**
     * 魅族
     */
    private static void openMeizuSecurity() {

        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            ReaderApplication.getApplicationImp().startActivity(intent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            localActivityNotFoundException.printStackTrace();
            openAppDetails();
        }
    }

    /**
     * 三星
     */

    private static void openSamsungSettings() {
        openAppDetails();
    }

    /**
     * 应用详情设置页面
     */

    private static void openAppDetails() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds a package URI for this app's name, the form the details settings action uses
            // to choose which app to show.
            intent.setData(Uri.fromParts("package",
                    ReaderApplication.getApplicationImp().getPackageName(), null));
            ReaderApplication.getApplicationImp().startActivity(intent);
        } catch (Exception e) {
            // Last step of every fallback chain, so a failure here only logs and no screen opens.
            e.printStackTrace();
        }
    }

    private static void openOppoSettings() {
        openAppDetails();
    }

    private static void openVivoSettings() {
        try {
            // getPackageInfo throws when the security app is not installed, which routes to the
            // details page instead.
            launchApp(ReaderApplication.getApplicationImp().getPackageManager()
                    .getPackageInfo("com.iqoo.secure", 0).packageName);
        } catch (Exception e) {
            //补救措施
            openAppDetails();
        }
    }

    private static void launchApp(String pkgName) {
        try {
            Intent launchIntent = ReaderApplication.getApplicationImp().getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            // Any failure resolving or starting the launch intent falls back to the details page.
            ReaderApplication.getApplicationImp().startActivity(launchIntent);
        } catch (Exception e) {
            openAppDetails();
        }
    }
}
