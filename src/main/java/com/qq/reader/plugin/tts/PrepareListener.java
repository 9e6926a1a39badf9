package com.qq.reader.plugin.tts;

/**
 * Told by the data source when chunks are ready to be spoken.
 */
public interface PrepareListener {

    boolean isDataSatisfied();

    void prepared();
}
