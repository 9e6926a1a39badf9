/*
 * Wraps a given view in a BaseDialog for the activity and dims the window content behind it.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 添加背景变暗效果的弹层
 */
public class DimBehindDialog extends BaseDialog {
    public DimBehindDialog(View v, Activity activity) {
        initDialog(activity, v, 0, 1, true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
