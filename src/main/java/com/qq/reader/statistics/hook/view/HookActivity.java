/*
 * Activity base that makes layout inflation substitute the instrumented widgets from
 * HookViewFactory, so subclasses get attach and detach reporting without changing their layouts.
 */
package com.qq.reader.statistics.hook.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.HookViewFactory;

public class HookActivity extends Activity {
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
        // The hook runs only above API 11; on API 11 and below every view comes from the default
        // path.
        if (android.os.Build.VERSION.SDK_INT > 11) {
            // Passes null instead of parent, which the factory ignores; a null result means the
            // tag has no hooked counterpart.
            View view = HookViewFactory.createHookView(null, name, context, attrs);
            if (view != null)
                return view;
        }
        View view = super.onCreateView(parent, name, context, attrs);
        return view;
    }
}
