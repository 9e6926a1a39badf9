/*
 * Entered on init, and executing it does nothing. On play it picks the first step still needed:
 * engine initialisation, then fetching data, then playing. Stop goes to StoppedState and other
 * events to a new IdleState.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.plugin.tts.TtsPlayer;

public class InitState extends TtsState{
	public InitState() {
		super(1);
	}

	@Override
	public void execute(TtsPlayer player) {
	}

	@Override
	public TtsState resolveState(TtsPlayer player, int event) {
		switch (event) {
		case 2: // play
			if (player.isEngineInited() == true) {
				if (player.isDataSatisfied() == false) {
					return new FetchDataState();
				}
				return new PlayingState();
			}
			return new InitEngineState();
		case 5: // stop
			return new StoppedState();
		default:
			return new IdleState();
		}
	}
}
