/*
 * Works like PlayingState but calls the player's resume instead of play, after recording the start
 * with TtsPlayMonitor. A repeated resume keeps this instance, while play switches to a new
 * PlayingState whose execute calls play. Pause, load data and stop move on, and others go idle.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.common.monitor.TtsPlayMonitor;
import com.qq.reader.plugin.tts.TtsPlayer;

public class ResumingState extends TtsState {
    public ResumingState() {
        super(4);
    }

    @Override
    protected TtsState resolveState(TtsPlayer player, int event) {
        switch (event) {
        case 4: // resume
            return this;
        case 2: // play
            return new PlayingState();
        case 3: // pause
            return new PausedState();
        case 7: // load data
            return new LoadDataState();
        case 5: // stop
            return new StoppedState();
        default:
            return new IdleState();
        }
    }

    @Override
    public void execute(TtsPlayer player) {
        if (player.getDataSource().isCached()) {
            TtsPlayMonitor.onCachedPlayStart();
        } else {
            TtsPlayMonitor.onPlayStart();
        }
        player.resume();
    }
}
