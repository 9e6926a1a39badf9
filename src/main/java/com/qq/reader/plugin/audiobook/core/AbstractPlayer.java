/*
 * Wraps one Android MediaPlayer for one chapter's SongInfo and leaves the playback controls and
 * position queries to subclasses. The constructor wires the MediaPlayer's error and completion
 * listeners. Errors route into notifyCallback and completion routes into the abstract
 * onPlaybackCompleted hook. Playback state is a plain int that subclasses change through setState
 * and that PlayerController reads through getPlaybackState.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class AbstractPlayer extends Thread {
	/**
	 * Starts at 3, the same value PlayerController.getState reports when it has no player at all.
	 */
	protected int state = 3;
	protected boolean paused;
	/**
	 * May be null; notifyCallback then drops every event.
	 */
	private final AudioEventListener callback;
	
	/**
	 * Chapter index given at construction and fixed for this player's whole life.
	 */
	public final int index;
	protected Context context;
	protected SongInfo song;
	protected MediaPlayer mediaPlayer;

	public AbstractPlayer(final Context context, SongInfo song,
			AudioEventListener callback,
			final int chapterIndex) {
		this.song = song;
		this.callback = callback;
		this.context = context;
		index = chapterIndex;
		mediaPlayer = new MediaPlayer();
		// A partial wake lock keeps the CPU running while audio plays with the screen off;
		// MediaPlayer needs the WAKE_LOCK permission for this.
		mediaPlayer.setWakeMode(context, android.os.PowerManager.PARTIAL_WAKE_LOCK);
		// errorListener and completionListener are field initializers, which run before this
		// constructor body, so both are already non-null here.
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnCompletionListener(completionListener);
	}
	
	protected final void notifyCallback(final int what, final int arg1, final Object obj) {
		if (callback != null) {
			callback.onEvent(what, arg1, obj);
		}
	}
	
	protected void setVolume(final float value) {
		// Both channels get the same value, and any exception from the MediaPlayer is swallowed,
		// so a failed volume change is silent.
		try {
			mediaPlayer.setVolume(value, value);
		} catch (final Exception e) {
		}
	}
	
	protected void setState(final int value) {
		state = value;
	}
	
	protected int getPlaybackState() {
		return state;
	}
	
	protected abstract int getChapterIndex();
	
	protected abstract boolean isLoading();
	
	protected abstract boolean isPlaying();
	
	protected abstract void pause();
	
	protected abstract void playNext();
	
	protected abstract void playPrevious();
	
	protected abstract void stopPlayback();
	
	protected abstract void play();
	
	protected abstract void release();
	
	protected abstract long getCurrentPosition();
	
	protected abstract long getDuration();
	
	protected abstract long getBufferedPosition();
	
	protected abstract long getPositionAt(int percentage);
	
	protected abstract long getPlayedDuration();
	
	protected abstract void onPlaybackCompleted(final MediaPlayer player);
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean ret = false;
			// Only MEDIA_ERROR_SERVER_DIED is handled: it reports event 2 with the song and
			// returns true. Every other error returns false, and MediaPlayer then calls the
			// completion listener, so onPlaybackCompleted also runs after those errors.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				notifyCallback(2, 0, song);
				ret = true;
				break;
			default:
				break;
			}
			return ret;
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(final MediaPlayer mp) {
			onPlaybackCompleted(mp);
		}
	};
	
}
