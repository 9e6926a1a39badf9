/*
 * After a screen or dialog closes, clears each InputMethodManager view field whose view was
 * created under that context, and frees the drawable or web content a view holds. clearReferences
 * reads each named field by reflection. belongsTo decides ownership by unwrapping the view's
 * context chain until it reaches the target or a non-wrapper.
 */
package com.qq.reader.common.monitor.leak;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 页面、对话框关闭后断开系统服务对它们的引用，免得整个页面留在内存里
 */
public class ActivityLifecycleHelper {

    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    /**
     * 输入法管理器还指着这个页面的控件时把引用清掉
     */
    public static void clearReferences(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only a view whose context chain leads to the closing context is cleared, so a
                // field pointing at a view of another screen is left alone.
                if (value instanceof View && belongsTo(((View) value).getContext(), context)) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // 不同系统版本字段不同，没有就跳过
            }
        }
    }

    public static void onDialogDismiss(Dialog dialog) {
        // The dialog's own context is matched, so only views created under it are cleared.
        clearReferences(dialog.getContext());
    }

    /**
     * 页面关闭后释放控件占着的图片或网页
     */
    public static void release(View view) {
        if (view instanceof WebView) {
            ((WebView) view).destroy();
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    private static boolean belongsTo(Context viewContext, Context target) {
        while (viewContext != null) {
            if (viewContext == target) {
                return true;
            }
            if (!(viewContext instanceof ContextWrapper)) {
                return false;
            }
            Context base = ((ContextWrapper) viewContext).getBaseContext();
            // A wrapper whose base is itself would loop forever, so the walk stops there.
            if (base == viewContext) {
                return false;
            }
            viewContext = base;
        }
        return false;
    }
}
