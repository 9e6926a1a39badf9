/*
 * Feeds text from the opened file parser to a PlaybackThread, and picks the splitter that thread
 * uses based on the parser's type. Both setDocument and startPlayer must have run before loadNext
 * or loadPrevious will enqueue anything. Until then, those methods return true without doing
 * anything.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.readengine.fileparse.FileParser;
import com.qq.reader.readengine.fileparse.MultiFileParser;
import com.qq.reader.readengine.fileparse.TxtParser;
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
			// Builds the chunk that starts at the layout engine's current start position; the cast
			// requires the document to be a FileParser.
			TextPosition position = readEngine.getStartPosition();
			player.enqueue(((FileParser) document).buildTextChunk(position));
		}
		return true;
	}

	@Override
	public boolean loadPrevious() {
		if (player != null && document != null) {
			// Enqueues the parser's current chunk again instead of seeking backwards.
			player.enqueue(((FileParser) document).getCurrentTextChunk());
		}
		return true;
	}

	@Override
	public void startPlayer(TtsController readPlayer) {
		player = new PlaybackThread();
		
		// TxtParser maps to type 2 and MultiFileParser to type 4. Any other parser, including a
		// null document, maps to type 3, which PlaybackThread handles in its default branch.
		if (document instanceof TxtParser) {
			player.setProcessorType(2);
		} else if (document instanceof MultiFileParser) {
			player.setProcessorType(4);
		} else {
			player.setProcessorType(3);
		}
		// The processor type is set before start, so the run loop already has a processor when the
		// first item arrives.
		player.startPlayer(readPlayer);
		player.start();
	}
}
