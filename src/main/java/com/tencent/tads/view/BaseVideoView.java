/*
 * Plays one video file on a TextureView. open goes ahead only once both a path (setVideoPath) and
 * a Surface (onSurfaceTextureAvailable) exist, so whichever of the two arrives second starts the
 * preparing. Preparing is asynchronous: start records playWanted, so a start made before
 * onPrepared plays as soon as preparing ends, and pause or stopPlayback clears it. stopPlayback or
 * a destroyed texture releases the player, and a new texture opens the same path again.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.adcore.utility.SLog;

/**
 * A video view drawn on a texture: it plays one file with a MediaPlayer once its surface is there,
 * and keeps the video's size (mVideoWidth, mVideoHeight) for its measuring.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * These stay 0 until onPrepared fills them in; requestLayout follows, so subclasses can
     * measure with them.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    /**
     * Set by start and cleared by pause and stopPlayback; onPrepared reads it to decide whether to
     * begin playing.
     */
    private boolean playWanted;
    private boolean audioFocusEnabled = true;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Does nothing when focus changes. It is the one object passed both to requestAudioFocus and
     * to abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public BaseVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    public void setAudioFocusEnabled(boolean enabled) {
        audioFocusEnabled = enabled;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Returns until both the path and the surface are set. Any earlier player is released first,
     * so only one player is held at a time.
     */
    private void open() {
        if (path == null || surface == null) {
            return;
        }
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (playWanted) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The error counts as handled only when the listener returns true. A false return
                // lets MediaPlayer go on to call its completion listener.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        // A failure in setDataSource, setSurface or prepareAsync is passed to the error listener
        // as MEDIA_ERROR_UNKNOWN with extra 0. The player is then left unprepared.
        try {
            player.setDataSource(path);
            player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            SLog.e("BaseVideoView", "open error.", e);
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        playWanted = true;
        // Focus is asked for even before preparing has finished.
        if (audioFocusEnabled) {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audio.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Before preparing ends, only playWanted is recorded, and onPrepared calls start again.
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playWanted = false;
        abandonAudioFocus();
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void stopPlayback() {
        playWanted = false;
        abandonAudioFocus();
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset so that start and pause do not drive a new player that is not yet prepared.
        prepared = false;
    }

    private void abandonAudioFocus() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(focusListener);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each texture, and open then picks up the path already set.
        surface = new Surface(texture);
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        abandonAudioFocus();
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
