package com.qq.reader.plugin.tts;

import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.MultiFileParser;
import com.qq.reader.readengine.fileparse.TextDocument;
import com.qq.reader.readengine.kernel.LayoutEngine;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.kernel.TtsController;

public class FileDataStarter extends PlayerController {

	public FileDataStarter(LayoutEngine context) {
		super(context);
	}

	@Override
	public boolean loadNext() {
		if (player != null && document != null) {
			TextPosition position = readEngine.getStartPosition();
			player.handleCommand(((FileParser) document).getTtsChunk(position));
		}
		return true;
	}

	@Override
	public boolean loadPrevious() {
		if (player != null && document != null) {
			player.handleCommand(((FileParser) document).getPreviousTtsChunk());
		}
		return true;
	}

	@Override
	public void startPlayer(TtsController readPlayer) {
		player = new PlaybackThread();
		
		if (document instanceof TextDocument) {
			player.setProcessorType(2);
		} else if (document instanceof MultiFileParser) {
			player.setProcessorType(4);
		} else {
			// Any other parser type uses type 3, which falls to the default processor.
			player.setProcessorType(3);
		}
		player.startPlayer(readPlayer);
		player.start();
	}
}
