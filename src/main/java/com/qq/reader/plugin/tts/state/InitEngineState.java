/*
 * Initialises the player's engine when executed. Play then goes to FetchDataState while data is
 * not satisfied, otherwise to PlayingState. Stop stops, and anything else returns to idle.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.plugin.tts.TtsPlayer;

public class InitEngineState extends TtsState{
	public InitEngineState(){
		super(9);
	}

	@Override
	public void execute(TtsPlayer player) {
		player.initEngine();
	}

	@Override
	protected TtsState resolveState(TtsPlayer player, int event) {
		switch(event){
		case 2: // play
			if(player.isDataSatisfied() == false){
				return new FetchDataState();
			}
			return new PlayingState();
		case 5: // stop
			return new StoppedState();
		default:
			return new IdleState();
		}
	}
	
}
