package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TtsController;

/**
 * Producer side of read-aloud: takes text items, splits them and hands chunks to a data source.
 * A producer that does its work on a thread of its own overrides run(); start() runs it there.
 */
public abstract class PlayerEngine implements Runnable {

    private Thread thread;

    public void start() {
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
    }

    public abstract void setListener(DataSource listener);

    public abstract void shutdown();

    public abstract void startPlayer(TtsController readPlayer);

    public abstract void enqueue(ResourceItem item);

    public abstract void notifyState(int state);

    public abstract void setProcessorType(int type);

    public abstract int play();

    public abstract int pause();

    public abstract void handleCommand(TtsChunk chunk);

    public abstract boolean isPlaying();
}
