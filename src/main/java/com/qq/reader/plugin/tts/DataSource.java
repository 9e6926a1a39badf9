package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.plugin.tts.model.VoiceHolder;

/**
 * Queue of chunks between the producer that splits the text and the player that speaks it.
 */
public interface DataSource {

    void setProducer(PlayerEngine producer);

    void setCallback(PrepareListener callback);

    int getRate();

    int getPosition();

    VoiceHolder getNextResult();

    void enqueue(TtsChunk chunk);

    void release();

    void forward(TtsChunk chunk);

    boolean isRunning();

    boolean isCached();

    void fetchData();

    void loadData();
}
