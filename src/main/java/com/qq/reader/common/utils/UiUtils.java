package com.qq.reader.common.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers for screens.
 */
public class UiUtils {

    public static class KeyboardUtils {

        /**
         * Hides the soft keyboard of the window the token belongs to.
         */
        public static void hideSoftInput(IBinder windowToken, Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }
}
