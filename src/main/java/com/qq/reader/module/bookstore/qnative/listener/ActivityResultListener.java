/*
 * Callback for forwarding an activity's request code, result code and data.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
