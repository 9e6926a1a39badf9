/*
 * Tests whether a package is installed and whether a file looks like an APK.
 */
package com.qq.downloader.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class GdtAppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // next line means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An APK is a zip archive that holds AndroidManifest.xml. */
    public static boolean checkApk(String path) throws Exception {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        // A file that is not a valid zip makes ZipFile throw, and that exception reaches the
        // caller.
        ZipFile zip = new ZipFile(path);
        try {
            return zip.getEntry("AndroidManifest.xml") != null;
        } finally {
            // Closing in finally releases the file handle even when getEntry throws.
            zip.close();
        }
    }
}
