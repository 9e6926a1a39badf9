/*
 * Reports a download's progress, success or error, and each call names the file path involved.
 */
package com.qq.reader.plugin.tts;

public interface SpeakerDownloadListener {
    void onProgress(int progress, String path);

    void onSuccess(String path);

    void onError(String path);
}
