package com.qq.reader.module.sns.question.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * The one player of audio answers: it plays one recording at a time and tells the listener when
 * a recording starts (1100407) and stops (1100408).
 */
public class AudioMediaManager {
    public static final int MSG_PLAY_START = 1100407;
    public static final int MSG_PLAY_STOP = 1100408;

    private static AudioMediaManager instance;
    private MediaPlayer player;
    private AudioData audioData;
    private Handler.Callback listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AudioMediaManager getInstance() {
        if (instance == null) {
            instance = new AudioMediaManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            tell(MSG_PLAY_STOP);
        }
    }

    /**
     * The recording this player is on now (the one shown last).
     */
    public void setAudioData(AudioData data) {
        audioData = data;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    /**
     * Plays data's recording, or goes on with it when it was paused; listener hears start and stop.
     */
    public void play(AudioData data, Handler.Callback listener) {
        if (data == null || data.getPath() == null) {
            return;
        }
        this.listener = listener;
        if (player != null && data == audioData) {
            player.start();
            tell(MSG_PLAY_START);
            return;
        }
        release();
        audioData = data;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(data.getPath());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    tell(MSG_PLAY_START);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tell(MSG_PLAY_STOP);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
            tell(MSG_PLAY_STOP);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void tell(final int what) {
        final Handler.Callback target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.handleMessage(android.os.Message.obtain(handler, what));
                }
            });
        }
    }
}
