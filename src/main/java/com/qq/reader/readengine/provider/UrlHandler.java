package com.qq.reader.readengine.provider;

import android.content.Context;

/**
 * Opens a link that leads out of the book.
 */
public interface UrlHandler {
    void openUrl(Context context, String url);
}
