/*
 * Asks the player's data source to fetch data when executed. Play, pause, stop and resume lead to
 * their states, and any other event falls back to a new IdleState.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.plugin.tts.TtsPlayer;

public class FetchDataState extends TtsState{
	public FetchDataState(){
		super(6);
	}
	@Override
	public void execute(TtsPlayer player) {
		player.getDataSource().fetchData();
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
