package com.qq.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

public class GdtAppInstaller {

    /** Hands the APK to the system installer. */
    public static void installApkByPath(Context context, String apkPath) throws Exception {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            throw new FileNotFoundException(apkPath);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
