/*
 * Loading dialog with the default look; it only passes the activity to LoadingDialog.
 */
package com.qq.reader.view;

import android.app.Activity;

/**
 * 
 * 默认样式的加载对话框
 * 
 */
public class DefaultLoadingDialog extends LoadingDialog {
    
    public DefaultLoadingDialog(Activity activity) {
        super(activity);
    }
}
