/*
 * FragmentActivity base that gives its inflated layouts the instrumented widgets from
 * HookViewFactory, matching HookActivity for activities that host support fragments.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.HookViewFactory;

public class HookFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only above API 11; tags with no hooked class, including fragment tags, and every tag on
        // older releases go to FragmentActivity's own onCreateView.
        if (android.os.Build.VERSION.SDK_INT > 11) {
            // parent is replaced by null here because the factory does not read it.
            View view = HookViewFactory.createHookView(null, name, context, attrs);
            if (view != null)
                return view;
        }
        View view = super.onCreateView(parent, name, context, attrs);
        return view;
    }
}
