/*
 * AppCompatActivity base whose getDelegate returns one of the Hook delegate classes instead of the
 * stock one, picked by platform API level. The delegate is built once and cached, and receives
 * this activity as both context and callback along with its window.
 */
package com.qq.reader.statistics.hook.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.HookAppCompatDelegateImplN;
import android.support.v7.app.HookAppCompatDelegateImplV11;
import android.support.v7.app.HookAppCompatDelegateImplV14;
import android.support.v7.app.HookAppCompatDelegateImplV23;
import android.support.v7.app.HookAppCompatDelegateImplV9;

public class HookAppCompatActivity extends AppCompatActivity {

    /**
     * Null until the first getDelegate call, then reused for the rest of this activity's life so
     * every caller shares one delegate.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public AppCompatDelegate getDelegate(){
        if (delegate == null) {

            // Tests run from the highest level down and the first match wins: API 23 fails the 24
            // check and gets the V23 delegate, while API 22 falls through to V14.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // Android N+
                delegate = new HookAppCompatDelegateImplN(this, getWindow(), this);
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                // M+
                delegate = new HookAppCompatDelegateImplV23(this, getWindow(), this);
            } else if (android.os.Build.VERSION.SDK_INT >= 14) {
                // API v14+
                delegate = new HookAppCompatDelegateImplV14(this, getWindow(), this);
            } else if (android.os.Build.VERSION.SDK_INT >= 11) {
                // API v11+
                delegate = new HookAppCompatDelegateImplV11(this, getWindow(), this);
            } else {
                // Reached only below API 11.
                delegate = new HookAppCompatDelegateImplV9(this, getWindow(), this);
            }

        }
        return delegate;

    }

}
