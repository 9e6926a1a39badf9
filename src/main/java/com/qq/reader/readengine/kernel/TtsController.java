/*
 * Callbacks that BaseReadEngine implements and hands to the player in startTts.
 */
package com.qq.reader.readengine.kernel;

import com.qq.reader.plugin.tts.model.TtsChunk;

public interface TtsController {

    boolean isTtsPlaying();

    boolean isTtsPaused();

    boolean isLocalBook();

    void prepareTtsChunk(TtsChunk chunk);
}
