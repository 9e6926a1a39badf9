package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Plays a chapter kept on the device: it is prepared at once and starts from the song's
 * position. States: 0 playing, 1 paused, 3 stopped; events to the listener: 0 the state changed,
 * 3 the chapter played to its end (2, the media server died, comes from the base).
 */
public class LocalFilePlayer extends AbstractPlayer {
    private long playStart;
    private long played;

    public LocalFilePlayer(Context context, SongInfo song, String path, AudioEventListener callback) throws IOException {
        super(context, song, callback, song.chapter.getChapterId());
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        if (song.getPosition() > 0) {
            mediaPlayer.seekTo((int) song.getPosition());
        }
        play();
    }

    private void changeState(int value) {
        if (state == 0 && value != 0) {
            played += SystemClock.elapsedRealtime() - playStart;
        } else if (state != 0 && value == 0) {
            playStart = SystemClock.elapsedRealtime();
        }
        setState(value);
        notifyCallback(0, value, song);
    }

    @Override
    protected int getChapterIndex() {
        return index;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected boolean isPlaying() {
        return state == 0;
    }

    @Override
    protected void pause() {
        if (state == 0) {
            mediaPlayer.pause();
            changeState(1);
        }
    }

    @Override
    protected void play() {
        if (state != 0) {
            mediaPlayer.start();
            changeState(0);
        }
    }

    /** One book's chapters are played one by one by the service; a player holds one chapter. */
    @Override
    protected void playNext() {
    }

    @Override
    protected void playPrevious() {
    }

    @Override
    protected void stopPlayback() {
        if (state != 3) {
            mediaPlayer.stop();
            changeState(3);
        }
    }

    @Override
    protected void release() {
        if (state == 0) {
            played += SystemClock.elapsedRealtime() - playStart;
        }
        setState(3);
        mediaPlayer.release();
    }

    @Override
    protected long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    protected long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    protected long getBufferedPosition() {
        return getDuration();
    }

    /** The place percentage per cent into the chapter. */
    @Override
    protected long getPositionAt(int percentage) {
        return getDuration() * percentage / 100;
    }

    @Override
    protected long getPlayedDuration() {
        return state == 0 ? played + SystemClock.elapsedRealtime() - playStart : played;
    }

    @Override
    protected void onPlaybackCompleted(MediaPlayer player) {
        changeState(3);
        notifyCallback(3, 0, song);
    }
}
