package com.qq.reader.module.medal;

/**
 * Success passes the saved file path; failure carries no cause.
 */
public interface SaveImageCallBack {
    void saveImageSuccess(String path);
    void saveImageFail();
}
