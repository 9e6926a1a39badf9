/*
 * Base class for the object that owns a PlayerEngine for the reader. It holds the parser and
 * layout engine, lets subclasses create the engine in startPlayer, forwards status codes to it and
 * shuts it down in stop. Subclasses supply loadNext and loadPrevious to feed text.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.kernel.LayoutEngine;
import com.qq.reader.readengine.kernel.TtsController;

public abstract class PlayerController {
	protected PlayerEngine player;
	protected BaseFileParser document;
	protected LayoutEngine readEngine;

	public PlayerController(LayoutEngine readEngineContext) {
		this.readEngine = readEngineContext;
	}

	public void setDocument(BaseFileParser document) {
		this.document = document;
	}

	public abstract void startPlayer(TtsController readPlayer);

	public void dispatchEvent(int status) {
		// Does nothing before startPlayer or after stop.
		if (player != null)
			player.notifyState(status);
	}

	public PlayerEngine getPlayer() {
		return player;
	}
	
	
	public void stop(){
		if(player != null){
			player.shutdown();
			// Once this is null, later stop and dispatchEvent calls do nothing; playing again
			// needs a new startPlayer.
			player = null;
		}
	}

	public abstract boolean loadNext();

	public abstract boolean loadPrevious();

}
