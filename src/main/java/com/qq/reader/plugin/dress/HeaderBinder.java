package com.qq.reader.plugin.dress;

import android.view.View;

/**
 * The binder of a section's header, as the deco pages write it.
 */
public abstract class HeaderBinder implements DecorationBinder {

    public abstract void bindHeader(View view, int position);

    @Override
    public void bind(View view, int position) {
        bindHeader(view, position);
    }
}
