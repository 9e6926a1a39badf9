package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsChunk;

/**
 * The Baidu player's source: it hands on the chunks one by one, as split, for the plug-in
 * synthesizes sentence by sentence.
 */
public class BaiduDataSource extends DataSourceBase {
    @Override
    TtsChunk take() throws InterruptedException {
        return dataQueue.take();
    }
}
