/*
 * Stops the player when executed, then records a play stop with TtsPlayMonitor, cached or not.
 * Init restarts the set-up path through InitState, and pause goes to PausedState. A repeated stop
 * keeps this instance, and unknown events go idle.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.common.monitor.TtsPlayMonitor;
import com.qq.reader.plugin.tts.TtsPlayer;

public class StoppedState extends TtsState {
    public StoppedState() {
        super(5);
    }

    @Override
    protected TtsState resolveState(TtsPlayer player, int event) {
        switch (event) {
            case 1: // init
                return new InitState();
            case 3: // pause
                return new PausedState();
            // Resume after a stop leads to PlayingState rather than ResumingState, so execution
            // calls the player's play, not resume.
            case 4: // resume
                return new PlayingState();
            case 2: // play
                return new PlayingState();
            case 5: // stop
                return this;
            default:
                return new IdleState();
        }
    }

    @Override
    public void execute(TtsPlayer player) {
        player.stop();
        if (player.getDataSource().isCached()) {
            TtsPlayMonitor.onCachedPlayStop();
        } else {
            TtsPlayMonitor.onPlayStop();
        }
    }
}
