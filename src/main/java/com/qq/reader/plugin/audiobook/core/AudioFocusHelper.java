/*
 * Requests and abandons music-stream audio focus and pauses or resumes a PlaybackControl when
 * focus changes. Any kind of focus loss pauses playback if it is playing and records that in
 * pausedByFocusLoss. Regaining focus resumes only when that flag is set, so a pause the user made
 * stays paused. Call requestFocus before playing and abandonFocus when done.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

public class AudioFocusHelper {
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			try {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					if (playbackControl != null) {
						try {
							if (!playbackControl.isPlaying()
									&& pausedByFocusLoss) {
								// Cleared before play so a second gain event does not resume
								// again.
								pausedByFocusLoss = false;
								playbackControl.play();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}					
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Ducking is handled like a full loss: playback pauses rather than lowering its
				// volume.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					try {
						if (playbackControl.isPlaying()) {
							pausedByFocusLoss = true;
							playbackControl.pause();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	private PlaybackControl playbackControl;
	private boolean pausedByFocusLoss;

	public AudioFocusHelper(Context context, PlaybackControl service) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		playbackControl = service;
	}

	/**
	 * Returns false both when focus is denied and when the request throws.
	 */
	public boolean requestFocus() {
		try {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
					.requestAudioFocus(focusListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean abandonFocus() {
		try {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
					.abandonAudioFocus(focusListener);
		} catch (Exception e) {
			return false;
		}
	}
}
