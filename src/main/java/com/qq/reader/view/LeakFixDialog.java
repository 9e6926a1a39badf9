/*
 * Dialog whose dismiss always reports itself to ActivityLifecycleHelper, even when dismissing
 * throws, and whose onDismissed hook runs only after a successful dismiss.
 */
package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;

import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;

/**
 * 修复内存泄露的自定义Dialog类
 */
public class LeakFixDialog
        extends Dialog {

    public LeakFixDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // Exceptions from super.dismiss or onDismissed are printed, not rethrown.
        try {
            super.dismiss();
            onDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            ActivityLifecycleHelper.onDialogDismiss(this);
        }
    }

    protected void onDismissed() {
    }
}
