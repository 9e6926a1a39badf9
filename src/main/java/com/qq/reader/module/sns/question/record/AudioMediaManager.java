package com.qq.reader.module.sns.question.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.loader.AudioLoader;

import java.io.File;

/**
 * The one player of answers (Android's MediaPlayer), shared by every answer view. The view that
 * holds the current answer gets its messages: 1100407 when playing starts, 1100410 with the
 * progress ("duration" and "current", in ms) every half second, 1100408 when the answer ends and
 * 11000000 when it is stopped. Each message carries the answer as obj.
 */
public class AudioMediaManager {

    public static final int MSG_PLAYING = 1100407;
    public static final int MSG_COMPLETE = 1100408;
    public static final int MSG_PROGRESS = 1100410;
    public static final int MSG_STOP = 11000000;

    private static AudioMediaManager sInstance;
    private static final AudioManager.OnAudioFocusChangeListener FOCUS = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && sInstance != null && sInstance.isPlaying()) {
                sInstance.stop();
            }
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioData currentData;
    private Handler handler;
    private boolean playing;

    public static synchronized AudioMediaManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioMediaManager();
        }
        return sInstance;
    }

    /**
     * Takes (true) or gives back (false) the audio focus, so that other players pause meanwhile.
     */
    public static void setActive(Context context, boolean active) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (active) {
            am.requestAudioFocus(FOCUS, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(FOCUS);
        }
    }

    /**
     * Makes data the current answer, whose messages go to handler; the answer played before is
     * stopped.
     */
    public void setAudioData(AudioData data, Handler handler) {
        if (data != currentData) {
            stop();
        }
        this.currentData = data;
        this.handler = handler;
    }

    public AudioData getCurrentData() {
        return currentData;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays the current answer from the file the loader fetched.
     */
    public void play() throws PlayException {
        if (currentData == null) {
            throw new PlayException("no answer");
        }
        File file = AudioLoader.getInstance().getFile(currentData);
        if (file == null || !file.exists()) {
            throw new PlayException("answer not loaded");
        }
        releasePlayer();
        final AudioData data = currentData;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    releasePlayer();
                    setActive(ReaderApplication.getApplicationImp(), false);
                    send(MSG_COMPLETE, data);
                }
            });
            player.prepare();
            setActive(ReaderApplication.getApplicationImp(), true);
            player.start();
        } catch (Exception e) {
            releasePlayer();
            throw new PlayException("player refused " + file, e);
        }
        playing = true;
        send(MSG_PLAYING, data);
        mainHandler.post(progress);
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!playing || player == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = MSG_PROGRESS;
            msg.obj = currentData;
            Bundle bundle = new Bundle();
            bundle.putInt("duration", player.getDuration());
            bundle.putInt("current", player.getCurrentPosition());
            msg.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg);
            }
            mainHandler.postDelayed(this, 500);
        }
    };

    /**
     * Pauses the answer; a later play starts it again.
     */
    public void pause() {
        if (player != null && playing) {
            player.pause();
            playing = false;
            setActive(ReaderApplication.getApplicationImp(), false);
        }
    }

    public void stop() {
        if (player == null && !playing) {
            return;
        }
        boolean wasPlaying = playing;
        playing = false;
        releasePlayer();
        setActive(ReaderApplication.getApplicationImp(), false);
        if (wasPlaying) {
            send(MSG_STOP, currentData);
        }
    }

    /**
     * A view lets go of its answer: when it is the current one, it stops and is current no more.
     */
    public void release(AudioData data) {
        if (data != null && data == currentData) {
            stop();
            currentData = null;
            handler = null;
        }
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(progress);
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    private void send(int what, AudioData data) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }
}
