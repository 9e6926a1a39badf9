package com.qq.reader.xunfeiplugin.bridge;

import com.qq.reader.plugin.tts.SpeakerDownloadListener;

/**
 * The speaker downloader the XunFei speech plug-in hands the app when it is loaded: it fetches a
 * local speaker's voice files into a folder and tells its listener how it goes.
 */
public interface ISpeakerDownloader {
    void setListener(SpeakerDownloadListener listener);

    boolean download(String path, String param);

    boolean pause(String param);

    boolean resume(String param);
}
