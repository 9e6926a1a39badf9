/*
 * Process-wide singleton that connects a TTS player to a data source, manages audio focus and
 * turns player callbacks into Handler messages. initPlayer or initBaiduPlayer must run first. Each
 * one calls release, builds a player and a data source, links them in both directions and
 * registers a PlaybackMonitor. startPlayback requests focus and moves the player to state 2, while
 * pause, resume and stop use states 3, 4 and 5, and focus changes drive the same transitions. The
 * callbacks send nothing while no handler is set.
 */
package com.qq.reader.plugin.tts;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.plugin.tts.model.VoiceInfo;
import com.qq.reader.plugin.tts.state.IdleState;
import com.qq.reader.plugin.tts.state.InitEngineState;
import com.tencent.baiduttsplugin.TTSMainBDPlayerDelegate;

import java.util.List;

public class TtsManager implements PlayerCallback {
	/**
	 * Created lazily by getInstance while holding lock.
	 */
	static TtsManager instance;
	static final Object lock = new Object();
    private final String tag = TtsManager.class.getSimpleName();
	private TtsPlayer player;
	private DataSource dataSource;
	private AudioManager audioManager;
	private Handler handler;
	private boolean hasAudioFocus;
	private PlaybackMonitor statsRecorder;
	/**
	 * Set when a transient focus loss pauses active playback, so that regaining focus resumes only
	 * in that case.
	 */
	private boolean resumeAfterFocusGain = false;

	public void setHandler(Handler centralHandler) {
		handler = centralHandler;
	}

	public void clearHandler() {
		this.handler = null;
	}

	public void setDataProducer(PlayerEngine customProducer) {
		// Requires that a player has been initialised.
		player.setDataProducer(customProducer);
	}

	public static TtsManager getInstance() {
		// The check and the creation both happen under lock, so concurrent first calls still
		// produce a single instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new TtsManager();
			}
		}
		return instance;
	}

	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			try {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Only active playback (state 2 or 4) is paused and marked for resumption; a
					// duck request is treated the same as a full transient loss.
					if (isBusy()) {
						resumeAfterFocusGain = true;
						pausePlayback();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					// While the player is initialising or idle, regaining focus does nothing and
					// leaves the resume flag unchanged.
					if (player != null && (player.getCurState() instanceof InitEngineState || player.getCurState() instanceof IdleState)) {
					} else if (resumeAfterFocusGain == true) {
						resumePlayback();
						resumeAfterFocusGain = false;
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// A permanent loss only posts the same message as onStart and does not change
					// the player state here.
					onStart();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	private TtsManager() {
	}

	public void initPlayer(Activity activity) {
		Logger.e(tag,"initPlayer");
		// Tears down any earlier player first, so calling either init method again leaves exactly
		// one player.
		release();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		player = new SystemTtsPlayer(activity, this);
		dataSource = new SegmentMerger();
		player.setDataSource(dataSource);
		// The link goes both ways: the player pulls from the data source, and the data source
		// sends commands back to the player.
		dataSource.setProducer(player);
		statsRecorder = new PlaybackMonitor();
		statsRecorder.register();
	}

	public void initBaiduPlayer(Context context) {
		Logger.e(tag,"initBDPlayer");
		release();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		player = new TTSMainBDPlayerDelegate(context.getApplicationContext(), this);
		dataSource = new BaiduDataSource();
		player.setDataSource(dataSource);
		dataSource.setProducer(player);
		statsRecorder = new PlaybackMonitor();
		statsRecorder.register();
	}

	public void release() {
		Logger.d(tag,"release");
		// Stopping comes before the data source and player are released, so the state change
		// reaches a player that is still alive.
		stopPlayer();
		if (dataSource != null) {
			dataSource.release();
			dataSource = null;
		}
		if (player != null) {
			player.destory();
			player = null;
		}
		clearHandler();
		if (statsRecorder != null) {
			statsRecorder.unregister();
			statsRecorder = null;
		}
		if (audioManager != null) {
			// Focus is abandoned even if it was never granted, and hasAudioFocus is reset in
			// either case.
			audioManager.abandonAudioFocus(focusListener);
		}
		hasAudioFocus = false;
	}

	public boolean isNotStopped() {
		return getState() != 1;
	}

	public boolean isBusy() {
		return getState() == 2 || getState() == 4;
	}

	public int getState() {
		// Reports 1 when there is no player, so isNotStopped is false before init and after
		// release.
		return player == null ? 1 : player.getState();
	}

	public boolean setSpeed(int value) {
		return player != null ? player.setSpeed(value) : false;
	}

	public boolean setVoice(String voiceId) {
		return player != null ? player.setVoice(voiceId) : false;
	}

	public List<VoiceInfo> getVoices() {
		return player != null ? player.getVoices() : null;
	}

	public int getTtsType() {
		return player != null ? player.getTTSType() : -1;
	}

	public void repeat() {
		if (player != null) {
			player.repeat();
		}
	}

	public void startPlayback() {
		Logger.d(tag,"start");
		// Requires audioManager and player to be initialised. If focus is denied, only the onStart
		// message is sent and the state stays the same.
		int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			hasAudioFocus = true;
			player.changeState(2);
		} else
			onStart();
	}

	public void pausePlayback() {
		// Skips the change when the player is already in state 3.
		if (player != null && getState() != 3) {
			player.changeState(3);
		}
	}

	public void resumePlayback() {
		// Not applied in states 2 or 4, so repeated resume calls do not re-enter state 4.
		if (player != null && !isBusy()) {
			player.changeState(4);
		}
	}

	private void stopPlayer() {
		if (player != null) {
			player.changeState(5);
		}
	}

	public void pauseByUser() {
		pausePlayback();
		// Reports the new state's code both to the handler and to DisplayUtils.
		onProgress(3);
		DisplayUtils.setTtsState(3);
	}

	public void resumeByUser() {
		resumePlayback();
		onProgress(4);
		DisplayUtils.setTtsState(4);
	}

	@Override
	public void onError(int errorId) {
		Logger.e(tag, "error " + errorId);
		if (handler != null) {
			// The error id travels in arg1, with arg2 set to 0.
			handler.obtainMessage(200001, errorId, 0).sendToTarget();
		}
	}

	@Override
	public void onNeedData() {
		if (handler != null)
			handler.sendEmptyMessage(200006);
	}

	@Override
	public void onDataReady(TtsChunk data) {
		if (handler != null)
			handler.obtainMessage(200003, data).sendToTarget();
	}

	@Override
	public void onDataDone(TtsChunk data) {
		if (handler != null)
			handler.obtainMessage(200004, data).sendToTarget();
	}

	@Override
	public void onDataSkipped(TtsChunk data) {
		if (handler != null)
			handler.obtainMessage(200007, data).sendToTarget();
	}

	@Override
	public void onPlayComplete() {
		if (handler != null)
			handler.sendEmptyMessage(200013);
	}

	@Override
	public void onStart() {
		if (handler != null)
			handler.sendEmptyMessage(200009);
	}

	@Override
	public void onProgress(int progress) {
		// The progress value travels in arg1.
		if (handler != null)
			handler.obtainMessage(200012, progress, 0).sendToTarget();
	}
}
