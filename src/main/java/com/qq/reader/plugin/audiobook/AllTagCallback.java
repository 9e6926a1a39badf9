/*
 * Callback for selecting or removing a MusicAllTag, optionally with a display name, that also
 * supplies the Context its caller needs.
 */
package com.qq.reader.plugin.audiobook;

import android.content.Context;

public interface AllTagCallback {
    void onTagSelected(MusicAllTag tag);

    void onTagSelectedWithName(MusicAllTag tag, String showName);

    void onTagRemoved(MusicAllTag tag);

    Context getContext();
}
