/*
 * Pauses the player when executed, then records a play stop with TtsPlayMonitor, using the cached
 * variant when the data source is cached. A repeated pause keeps this instance. Resume, stop and
 * play move on, and anything else resets to idle.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.common.monitor.TtsPlayMonitor;
import com.qq.reader.plugin.tts.TtsPlayer;

public class PausedState extends TtsState {
	public PausedState() {
		super(3);
	}

	@Override
	protected TtsState resolveState(TtsPlayer player, int event) {
		switch (event) {
		case 3: // pause
			return this;
		case 4: // resume
			return new ResumingState();
		case 5: // stop
			return new StoppedState();
		case 2: // play
			return new PlayingState();
		default:
			return new IdleState();
		}
	}

	@Override
	public void execute(TtsPlayer player) {
		player.pause();
		if(player.getDataSource().isCached()){
			TtsPlayMonitor.onCachedPlayStop();
		} else {
			TtsPlayMonitor.onPlayStop();
		}
	}
}
