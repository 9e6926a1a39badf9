package com.qq.reader.plugin.audiobook.core;

import android.content.Context;

import com.qq.reader.common.db.handle.OnlineTagDao;

import java.io.File;

public class PlayerController {

	private final AudioEventListener callback;
	private AbstractPlayer player = null;
	
	public PlayerController(AudioEventListener listener) {
		callback = listener;
	}
	
	/**
	 * Returns the new player's isPlaying() result. Any exception, for example from a song whose
	 * chapter is null, is printed and yields false.
	 */
	public boolean load(Context context, SongInfo song, int chapterIndex) {
		boolean needStart = false;
		try {
			if (player != null) {
				player.release();
			}
			// The stored path is looked up by the song id as text plus the chapter id.
			String path = OnlineTagDao.getChapterFilePath(String.valueOf(song.getSongId()), song.chapter.getChapterId());
			// Local playback is chosen only when a path is stored and that file still exists. A
			// stored path whose file is gone falls back to streaming by song name, as does a
			// missing path.
			if (path != null) {
				if (!new File(path).exists()) {
					player = new OnlineStreamPlayer(context, song, song.getName(), callback);
				} else {
					player = new LocalFilePlayer(context, song, path, callback);
				}
			} else {
				player = new OnlineStreamPlayer(context, song, song.getName(), callback);
			}
			needStart = player.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needStart;
	}

	/**
	 * Unlike release, drops the reference, so later calls become no-ops until the next load.
	 */
	public void close() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Keeps the reference, so later calls still reach the released player; close forgets it
	 * instead.
	 */
	public void release() {
		if (player != null) {
			player.release();
		}
	}

	public void playPrevious() {
		if (player != null) {
			player.playPrevious();
		}
	}

	public void playNext() {
		if (player != null) {
			player.playNext();
		}
	}

	public void play() {
		if (player != null) {
			player.play();
		}
	}
	
	public void stop() {
		if (player != null) {
			player.stopPlayback();
		}
	}
	
	public int getState() {
		// Every getter below returns a fixed default, 3, 0 or false, when no player is loaded.
		return player != null ? player.getPlaybackState() : 3;
	}
	
	public boolean isLoading() {
		return player != null ? player.isLoading() : false;
	}
	
	public long getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}
	
	public long getDuration() {
		return player != null ? player.getDuration() : 0;
	}
	
	public int getChapterIndex() {
		return player != null ? player.getChapterIndex() : 0;
	}
	
	public long getPositionAt(int percentage) {
		return player != null ? player.getPositionAt(percentage) : 0;
	}
	
	public long getBufferedPosition() {
		return player != null ? player.getBufferedPosition() : 0;
	}
	
	public long getPlayedDuration() {
		return player != null ? player.getPlayedDuration() : 0;
	}
	
	public void setVolume(float value) {
		if (player != null) {
			player.setVolume(value);
		}
	}
}
