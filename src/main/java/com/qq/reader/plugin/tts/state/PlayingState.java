/*
 * Records a play start with TtsPlayMonitor, cached or not depending on the data source, and then
 * starts the player. Play and resume while playing keep this instance. Pause, load data (7) and
 * stop move on, and any other event, init included, returns to a new IdleState.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.common.monitor.TtsPlayMonitor;
import com.qq.reader.plugin.tts.TtsPlayer;

public class PlayingState extends TtsState{
    public PlayingState() {
        super(2);
    }

    @Override
    protected TtsState resolveState(TtsPlayer player, int event) {
        switch (event) {
            case 2: // play
            case 4: // resume
                return this;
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
        player.play();
    }
}
