/*
 * Helpers for the on-screen keyboard. One decides from a touch whether it landed outside an
 * EditText, and the others ask InputMethodManager to open or close the keyboard for a given view's
 * window.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtil {

    /**
     * 判断是否应该隐藏键盘，只要点击在EditText组件内部就不隐藏
     */
    public static boolean isShouldHideSoftInput(View v, MotionEvent event) {
        // Only an EditText can trigger hiding; a null or any other view returns false, so the
        // keyboard is left as it is.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict: with left 100 and width 200, right is 300, so a touch at x
            // 300 counts as outside and returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的坐标在EditText内部不隐藏键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Context mContext, View v) {
        // The context must be an Activity, because the cast below needs its window. The window is
        // switched to pan mode before the keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((Activity) mContext).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 主动开启键盘
     */
    public static void openKeyboard(EditText focusView, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput returns false when the request is not carried out, and then the keyboard
        // is toggled instead as a fallback.
        if (!imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 主动关闭键盘
     */
    public static void closeKeyboard(EditText focusView, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so that view must be attached to a window
        // for the hide request to reach it.
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

}
