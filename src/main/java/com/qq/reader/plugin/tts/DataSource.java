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

    /**
     * Whether the chunks are already spoken into audio that only needs playing. A source that
     * hands text to the engine as it goes is not.
     */
    default boolean isCached() {
        return false;
    }

    /**
     * Asks the producer for more text when the queue has run dry.
     */
    default void fetchData() {
        getRate();
    }

    /**
     * Loads the next stretch of text to be split.
     */
    default void loadData() {
        getRate();
    }
}
