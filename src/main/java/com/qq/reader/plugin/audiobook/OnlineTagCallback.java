/*
 * Callback for selecting or removing a MusicOnlineTag, optionally with a display name, that also
 * supplies the Context its caller needs.
 */
package com.qq.reader.plugin.audiobook;

import android.content.Context;

public interface OnlineTagCallback {
    void onTagSelected(MusicOnlineTag tag);

    void onTagSelectedWithName(MusicOnlineTag tag, String showName);

    void onTagRemoved(MusicOnlineTag tag);

    Context getContext();
}
