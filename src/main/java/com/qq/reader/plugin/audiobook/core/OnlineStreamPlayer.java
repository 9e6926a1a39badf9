/*
 * Streams a chapter and keeps two flags apart: loading stays true until the stream is prepared,
 * while state records what the user asked for. The constructor sets the listeners, enters state 4
 * and starts an asynchronous prepare. When preparation finishes, onPrepared seeks to the saved
 * position and starts playback only if the state is still 4, so a pause made while loading holds.
 * changeState() keeps the played-time total and reports each change.
 */
package com.qq.reader.plugin.audiobook.core;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a chapter from the net (the song's path is its address): it loads while the stream
 * prepares (state 4) and starts from the song's position once it can; the rest as LocalFilePlayer.
 */
public class OnlineStreamPlayer extends AbstractPlayer {
    /**
     * Last percentage from the buffering listener, used by getBufferedPosition().
     */
    private int bufferedPercent;
    /**
     * While true, position and duration come from the song and 0 instead of the unprepared player.
     */
    private boolean loading = true;
    private long playStart;
    private long played;

    public OnlineStreamPlayer(Context context, SongInfo song, String name, AudioEventListener callback) throws Exception {
        super(context, song, callback, song.chapter.getChapterId());
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading = false;
                if (OnlineStreamPlayer.this.song.getPosition() > 0) {
                    mp.seekTo((int) OnlineStreamPlayer.this.song.getPosition());
                }
                // State 4 here means no pause came while loading. It is set to 3 without an event,
                // then play() starts the player and reports 0.
                if (state == 4) {
                    setState(3);
                    play();
                }
            }
        });
        mediaPlayer.setDataSource(song.getPath());
        // Set before prepareAsync(), so onPrepared finds state 4 unless a pause has changed it.
        changeState(4);
        mediaPlayer.prepareAsync();
    }

    private void changeState(int value) {
        // Adds the time spent in state 0. Playing from elapsed 10,000 ms until a pause at 25,000
        // ms adds 15,000.
        if (state == 0 && value != 0) {
            played += android.os.SystemClock.elapsedRealtime() - playStart;
        } else if (state != 0 && value == 0) {
            playStart = android.os.SystemClock.elapsedRealtime();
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
        return loading;
    }

    @Override
    protected boolean isPlaying() {
        // A loading stream counts as playing here.
        return state == 0 || state == 4;
    }

    @Override
    protected void pause() {
        if (state == 0) {
            mediaPlayer.pause();
            changeState(1);
        } else if (state == 4) {
            // The player has not started, so only the state moves to 1; onPrepared then leaves it
            // stopped.
            changeState(1);
        }
    }

    @Override
    protected void play() {
        // A play while loading just returns to 4, so onPrepared starts playback.
        if (loading) {
            changeState(4);
        } else if (state != 0) {
            mediaPlayer.start();
            changeState(0);
        }
    }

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
        setState(3);
        mediaPlayer.release();
    }

    @Override
    protected long getCurrentPosition() {
        // Before preparation, reports the saved position playback will start from.
        return loading ? song.getPosition() : mediaPlayer.getCurrentPosition();
    }

    @Override
    protected long getDuration() {
        return loading ? 0 : mediaPlayer.getDuration();
    }

    @Override
    protected long getBufferedPosition() {
        // For example, a 600,000 ms chapter buffered to 40 gives 240,000 ms; it is 0 while
        // loading.
        return getDuration() * bufferedPercent / 100;
    }

    @Override
    protected long getPositionAt(int percentage) {
        // Also 0 while loading, since the duration is 0 then.
        return getDuration() * percentage / 100;
    }

    @Override
    protected long getPlayedDuration() {
        return state == 0 ? played + android.os.SystemClock.elapsedRealtime() - playStart : played;
    }

    @Override
    protected void onPlaybackCompleted(MediaPlayer player) {
        changeState(3);
        notifyCallback(3, 0, song);
    }
}
