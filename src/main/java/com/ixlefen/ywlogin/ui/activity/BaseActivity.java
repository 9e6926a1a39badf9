/*
 * Removes the window title for every subclass; requestWindowFeature must run before content is
 * set, so subclasses set content after super.onCreate.
 */
package com.ixlefen.ywlogin.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.qq.reader.statistics.hook.view.HookActivity;

public class BaseActivity extends HookActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
