package com.ixlefen.ywlogin.ui.utils;

import android.os.Environment;

import java.io.File;

/**
 * The folder of an app on external storage (the name given to init) and the folders in it. Each
 * path ends in "/" and the folder is made when it is asked for.
 */
public class AppPath {

    private static String rootPath;

    public static void init(String appName) {
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/";
    }

    public static String getRootPath() {
        new File(rootPath).mkdirs();
        return rootPath;
    }

    public static String getSubPath(String name) {
        String path = getRootPath() + name + "/";
        new File(path).mkdirs();
        return path;
    }
}
