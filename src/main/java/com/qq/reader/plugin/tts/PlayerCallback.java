package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsChunk;

/**
 * Told by a read-aloud player how speaking goes: errors, the chunk it speaks, when it needs more
 * text, and its state (onProgress, with the state's code).
 */
public interface PlayerCallback {
    void onError(int errorId);

    void onNeedData();

    void onDataReady(TtsChunk data);

    void onDataDone(TtsChunk data);

    void onDataSkipped(TtsChunk data);

    void onPlayComplete();

    void onStart();

    void onProgress(int progress);
}
