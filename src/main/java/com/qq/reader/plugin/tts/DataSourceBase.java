/*
 * Buffers text-to-speech chunks in a bounded queue between a player engine and its consumer, and
 * forwards playback queries and commands to that engine. setProducer must run before getRate or
 * getPosition, because both call the producer directly. forward and isRunning check for a null
 * producer, so they still work after release. Subclasses decide how take pulls the next chunk.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.plugin.tts.model.VoiceHolder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

abstract class DataSourceBase implements DataSource {
	/**
	 * Capacity is 10000, so put in enqueue blocks the caller once the queue is full.
	 */
	protected BlockingQueue<TtsChunk> dataQueue = new ArrayBlockingQueue<TtsChunk>(10000);
	private PlayerEngine producer;
	protected PrepareListener callback;

	@Override
	public void setProducer(PlayerEngine producer) {
		this.producer = producer;
		// Registers this source as the engine's listener, so the engine can push chunks back
		// through enqueue.
		this.producer.setListener(this);
	}

	@Override
	public void setCallback(PrepareListener callback) {
		this.callback = callback;
	}

	@Override
	public int getRate() {
		return producer.play();
	}

	@Override
	public int getPosition() {
		return producer.pause();
	}

	@Override
	public VoiceHolder getNextResult() {
		VoiceHolder holder = new VoiceHolder();
		// With an empty queue and a registered callback, this returns status 1 with no voice
		// instead of blocking. Without a callback, take may block until a chunk arrives.
		if (size() == 0 && callback != null) {
			holder.setStatus(1);
		} else
			try {
				holder.setVoice(this.take());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return holder;
	}

	@Override
	public void enqueue(TtsChunk vbp) {
		try {
			if (vbp.getType() == 0) {

			}

			dataQueue.put(vbp);
			// Notifies the callback once the queue holds at least one chunk, unless the callback
			// already reports that it has enough data.
			if (callback != null && !callback.isDataSatisfied() && hasData())
				callback.prepared();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean hasData() {
		return 1 <= dataQueue.size();
	}

	@Override
	public void release() {
		dataQueue.clear();
		// After this, forward does nothing and isRunning returns false until setProducer is called
		// again.
		producer = null;
		callback = null;
	}

	abstract TtsChunk take() throws InterruptedException;

	public int size() {
		return dataQueue.size();
	}

	@Override
	public void forward(TtsChunk chunk) {
		if (producer != null)
			producer.handleCommand(chunk);
	}

	@Override
	public boolean isRunning() {
		return producer != null ? producer.isPlaying() : false;
	}
}
