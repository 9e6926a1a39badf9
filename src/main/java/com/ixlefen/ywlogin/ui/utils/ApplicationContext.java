/*
 * Holds one process-wide Application in a static field; getInstance returns null until
 * setApplicationContext runs.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.app.Application;

public class ApplicationContext {

    private static Application mApplicationContext;

    public static Application getInstance() {
        return mApplicationContext;
    }

    public static void setApplicationContext(Application str) {
        mApplicationContext = str;
    }
}
