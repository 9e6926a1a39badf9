/*
 * Base of the player's state machine: each state keeps a fixed id and an optional StateData.
 * nextState maps an event to the next state through the subclass's resolveState, and execute runs
 * that state's action on the player.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.plugin.tts.TtsPlayer;
import com.qq.reader.plugin.tts.model.StateData;

public abstract class TtsState {
	private int stateId;
	protected StateData data;

	public TtsState(int stateId) {
		this.stateId = stateId;
	}

	public int getStateId() {
		return stateId;
	}

	public StateData getData() {
		return data;
	}

	public void setData(StateData data) {
		this.data = data;
	}

	public TtsState nextState(TtsPlayer player, int event) {
		return resolveState(player, event);
	}

	protected abstract TtsState resolveState(TtsPlayer player, int event);
	
	public abstract void execute(TtsPlayer player);
}
