package com.qq.e.downloader;

import java.io.File;

/**
 * Told of the states of one download request (GDTDownloader.a(c_2, a_2)).
 */
public abstract class a_2 {
    public void onStart(c_2 request) {
    }

    public void onProgress(c_2 request, long totalLength, long progress) {
    }

    public void onPause(c_2 request) {
    }

    public void onResume(c_2 request) {
    }

    public void onSuccess(c_2 request, File file) {
    }

    public void onFailed(c_2 request, int errCode, String errMsg) {
    }
}
