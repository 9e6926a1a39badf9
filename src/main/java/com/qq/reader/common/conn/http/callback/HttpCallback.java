package com.qq.reader.common.conn.http.callback;

import okhttp3.Callback;

/**
 * Told the answer of a request that HttpHelper.enqueue2 sends in the background.
 */
public interface HttpCallback extends Callback {
}
