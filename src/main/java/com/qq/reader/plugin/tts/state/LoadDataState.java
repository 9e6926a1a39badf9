/*
 * Asks the player's data source to load data when executed. It is reached from the playing and
 * resuming states by event 7. Play, pause, stop and resume lead to their states, and others go
 * back to idle.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.common.monitor.TtsPlayMonitor;
import com.qq.reader.plugin.tts.TtsPlayer;

public class LoadDataState extends TtsState {
	public LoadDataState() {
		super(7);
	}

	@Override
	public void execute(TtsPlayer player) {
		player.getDataSource().loadData();
	}

	@Override
	protected TtsState resolveState(TtsPlayer player, int event) {
		switch(event){
		case 2: // play
			return new PlayingState();
		case 3: // pause
			return new PausedState();
		case 5: // stop
			return new StoppedState();
		case 4: // resume
			return new ResumingState();
		default:
			return new IdleState();
		}
	}
}
