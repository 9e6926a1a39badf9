/*
 * Starting state. Executing it reports progress code -1 to the player's listener when both exist.
 * Only the init event (1) moves on, to InitState, and other events keep this instance.
 */
package com.qq.reader.plugin.tts.state;

import com.qq.reader.plugin.tts.TtsPlayer;

public class IdleState extends TtsState {
	public IdleState() {
		super(0);
	}

	@Override
	public void execute(TtsPlayer player) {
		if (player != null && player.getListener() != null)
			player.getListener().onProgress(idleCode);
	}

	@Override
	protected TtsState resolveState(TtsPlayer player, int event) {
		switch (event) {
		case 1: // init
			return new InitState();
		default:
			return this;
		}
	}

	private int idleCode = -1;
}
