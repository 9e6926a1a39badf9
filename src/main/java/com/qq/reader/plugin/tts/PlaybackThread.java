/*
 * Background thread that takes ResourceItems from an unbounded queue one at a time and passes each
 * to the selected TextProcessor. That processor sends its results to the DataSource listener.
 * enqueue stamps each item with an increasing sequence number, and notifyState puts a typed
 * TtsChunk directly into the listener. play, pause, handleCommand and isPlaying delegate to the
 * TtsController given in startPlayer, so that controller must be set first.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TtsController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PlaybackThread extends PlayerEngine {

	private TextProcessor processor;
	private DataSource listener;
	private TtsController readPlayer;
	private BlockingQueue<ResourceItem> queue = new LinkedBlockingQueue<ResourceItem>();

	/**
	 * Set to true only while a processItem call is running.
	 */
	boolean playing = false;
	private int sequence = 0;
	/**
	 * Guards sequence so that concurrent enqueue calls get distinct progress numbers.
	 */
	private Object lock = new Object();

	@Override
	public void setListener(DataSource listener) {
		this.listener = listener;
	}

	@Override
	public void shutdown() {
		queue.clear();
		// Interrupting wakes the blocked take, and the resulting InterruptedException ends run.
		// Nulling the processor makes the loop skip any item it has already taken.
		interrupt();
		processor = null;
	}

	@Override
	public void startPlayer(TtsController readPlayer) {
		this.readPlayer = readPlayer;
	}

	@Override
	public void run() {
		try {
			ResourceItem item = queue.take();
			while (item != null) {
				// Read once into a local, so a concurrent shutdown that nulls processor cannot
				// clear it partway through this item.
				TextProcessor current = processor;
				if (current != null) {
					playing = true;
					current.processItem(item, listener);
					playing = false;
				}
				// take never returns null, so the loop ends only when the thread is interrupted.
				item = queue.take();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void enqueue(ResourceItem item) {
		try {
			synchronized (lock) {
				// A null item is dropped without using up a sequence number.
				if(item == null){
					return;
				}
				// The pre-increment means the first item gets progress 1, the second 2, and so on.
				item.setProgress(++sequence);
			}
			queue.put(item);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyState(int state) {
		TtsChunk chunk = new TtsChunk();
		chunk.setType(state);
		// Requires setListener to have run first.
		listener.enqueue(chunk);
	}

	@Override
	public void setProcessorType(int type) {
		// Type 1 selects SentenceProcessor, 2 and 4 select the two offset splitters, and every
		// other value selects SingleOffsetSplitterThree.
		switch (type) {
		case 1:
			processor = new SentenceProcessor();
			break;
		case 2:
			processor = new SingleOffsetSplitterTwo();
			break;
		case 4:
			processor = new RangeOffsetSplitter();
			break;
		default: {
			processor = new SingleOffsetSplitterThree();
		}
			break;
		}
	}

	@Override
	public int play() {
		// The controller's result is not used; callers always get 0.
		readPlayer.isTtsPlaying();
		return 0;
	}

	@Override
	public int pause() {
		try {
			readPlayer.isTtsPaused();
		} catch (Exception e) {

		}
		return 0;
	}

	@Override
	public void handleCommand(TtsChunk chunk) {
		readPlayer.prepareTtsChunk(chunk);
	}

	@Override
	public boolean isPlaying() {
		try {
			// Any exception from the controller counts as not playing.
			if (readPlayer.isLocalBook()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
