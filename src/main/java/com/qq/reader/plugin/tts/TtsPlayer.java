package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.plugin.tts.model.VoiceInfo;
import com.qq.reader.plugin.tts.state.IdleState;
import com.qq.reader.plugin.tts.state.TtsState;
import com.qq.reader.readengine.kernel.TtsController;

import java.util.List;

/**
 * A read-aloud player: it speaks the chunks of its data source through a speech engine, moving
 * through its states (idle, init, playing, paused, stopped ...) on the events it is given. Its
 * text comes from a producer, to which the producer's side of it is handed on.
 */
public abstract class TtsPlayer extends PlayerEngine {
    private TtsState curState = new IdleState();
    private DataSource dataSource;
    private final PlayerCallback listener;
    private PlayerEngine dataProducer;

    public TtsPlayer(PlayerCallback listener) {
        this.listener = listener;
    }

    public PlayerCallback getListener() {
        return listener;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The producer that splits the book's text; it fills this player's data source.
     */
    public void setDataProducer(PlayerEngine producer) {
        this.dataProducer = producer;
        producer.setListener(dataSource);
    }

    public TtsState getCurState() {
        return curState;
    }

    public int getState() {
        return curState.getStateId();
    }

    /**
     * Moves to the state the event leads to and runs it; an event that keeps the state does
     * nothing.
     */
    public synchronized void changeState(int event) {
        TtsState next = curState.nextState(this, event);
        if (next != curState) {
            curState = next;
            next.execute(this);
        }
    }

    public abstract void initEngine();

    public abstract boolean isEngineInited();

    /** Whether the data source holds enough to start speaking. */
    public abstract boolean isDataSatisfied();

    public abstract void resume();

    public abstract void stop();

    /** Frees the speech engine; the player is not used again. */
    public abstract void destory();

    public abstract boolean setSpeed(int value);

    public abstract boolean setVoice(String voiceId);

    public abstract List<VoiceInfo> getVoices();

    /** Which engine speaks: 0 the system's, 1 the Baidu plug-in. */
    public abstract int getTTSType();

    /** Speaks the current chunk again. */
    public abstract void repeat();

    @Override
    public void setListener(DataSource listener) {
        if (dataProducer != null) {
            dataProducer.setListener(listener);
        }
    }

    @Override
    public void shutdown() {
        if (dataProducer != null) {
            dataProducer.shutdown();
        }
    }

    @Override
    public void startPlayer(TtsController readPlayer) {
        if (dataProducer != null) {
            dataProducer.startPlayer(readPlayer);
        }
    }

    @Override
    public void enqueue(ResourceItem item) {
        if (dataProducer != null) {
            dataProducer.enqueue(item);
        }
    }

    @Override
    public void notifyState(int state) {
        if (dataProducer != null) {
            dataProducer.notifyState(state);
        }
    }

    @Override
    public void setProcessorType(int type) {
        if (dataProducer != null) {
            dataProducer.setProcessorType(type);
        }
    }

    @Override
    public void handleCommand(TtsChunk chunk) {
        if (dataProducer != null) {
            dataProducer.handleCommand(chunk);
        }
    }
}
