package com.qq.reader.readengine;

import android.content.Context;

import com.qq.reader.ReaderApplication;

/**
 * The reading engine's hold on the app: the context its layout measures with.
 */
public class ReadEngine {
    private static ReadEngine instance;

    private ReadEngine() {
    }

    public static synchronized ReadEngine getInstance() {
        if (instance == null) {
            instance = new ReadEngine();
        }
        return instance;
    }

    public static Context getAppContext() {
        return ReaderApplication.getApplicationImp();
    }

    public static Context getContext() {
        return getAppContext();
    }
}
