package com.qq.reader.plugin.dress;

import android.view.View;

/**
 * Binds the view of one decoration of a CardSectionList (a section's header or its expand button);
 * position is the count the decoration shows.
 */
public interface DecorationBinder {

    void bind(View view, int position);
}
