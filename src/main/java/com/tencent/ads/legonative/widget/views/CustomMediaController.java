/*
 * A control bar for a video player: a row with play/pause, a seek bar, a position/duration text
 * and a mute toggle, all driven through the MediaPlayerControl given to setMediaPlayer. show posts
 * a progress task to the handler, which refreshes the bar once a second while it is visible, and
 * also posts a hider task after the timeout. hide and detaching from the window cancel both tasks.
 * Taps on the anchor toggle the bar, and a seek-bar drag holds it up with show(0) and restarts the
 * timeout on release. setMediaPlayer must come before any tap or drag, because the click and seek
 * listeners call the player without a null check.
 */
package com.tencent.ads.legonative.widget.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

import java.util.Locale;

/**
 * The control bar over a canvas video (LNVideoView): play/pause, the position on a seek bar with the
 * time, and the sound switch. It lies along the bottom of its anchor, which a tap shows it on; it hides
 * itself after a while unless shown with no timeout. A short (looping) video has only the sound switch.
 */
public class CustomMediaController extends HookFrameLayout {

    /** The player the bar controls. */
    public interface MediaPlayerControl {
        void start();

        void pause(boolean isUserAction);

        int getDuration();

        int getCurrentPosition();

        void seekTo(int msec);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isShortVideo();

        void closePlayer();

        void setMute(boolean mute);
    }

    /**
     * Milliseconds the bar stays up after show() before hider runs.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private final TextView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final TextView muteButton;
    /**
     * Last mute state shown on the button; the mute click flips this value, so it has to match the
     * player's state, which setMute keeps in step.
     */
    private boolean mute;
    /**
     * A Handler built with no Looper uses the constructing thread's looper, so both runnables and
     * their view updates run on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Reschedules itself every second only while the bar is visible; hide removes it, which ends
     * the loop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CustomMediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        playButton = button(context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the player's real state rather than a stored flag; updateProgress
                // then relabels the button at once instead of up to a second later.
                if (player.isPlaying()) {
                    player.pause(true);
                } else {
                    player.start();
                }
                updateProgress();
            }
        });
        bar.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // updateProgress's setProgress also fires this callback, with fromUser false, so
                // only drags seek; a zero or unknown duration seeks nothing. Example: duration
                // 60000, max 100, value 25 gives 60000*25/100 = 15000 ms; the long cast keeps
                // duration*value from overflowing.
                if (fromUser && player.getDuration() > 0) {
                    player.seekTo((int) ((long) player.getDuration() * value / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Timeout 0 cancels the pending hider, so the bar stays up for the whole drag.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Restarts the full default timeout once the finger lifts.
                show();
            }
        });
        // Zero width with weight 1 gives the seek bar whatever width the buttons leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = button(context);
        bar.addView(timeText);
        muteButton = button(context);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is told first, then the label is flipped from the same stored state.
                player.setMute(!mute);
                setMute(!mute);
            }
        });
        bar.addView(muteButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts unmuted with the "Mute" label, hidden until the first show.
        setMute(false);
        setVisibility(View.GONE);
    }

    private static TextView button(Context context) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        // 8 dp of padding in pixels; at density 2 that is 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /** Lays the bar along the bottom of anchor; a tap on the anchor shows or hides it. */
    public void setAnchorView(ViewGroup anchor) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The bar is added to anchor as a child, so it can have only one anchor; the click
        // listener replaces any listener the anchor had before.
        anchor.addView(this, params);
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the bar for timeout ms; 0 keeps it until hidden. */
    public void show(int timeout) {
        // A short video hides play and time; the seek bar goes INVISIBLE rather than GONE so its
        // weighted width still pushes the mute button to the right end.
        boolean looping = player != null && player.isShortVideo();
        playButton.setVisibility(looping ? View.GONE : View.VISIBLE);
        seekBar.setVisibility(looping ? View.INVISIBLE : View.VISIBLE);
        timeText.setVisibility(looping ? View.GONE : View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Both tasks are removed before reposting so repeated show calls never stack them;
        // progress runs at once and then every second.
        handler.removeCallbacks(hider);
        handler.removeCallbacks(progress);
        handler.post(progress);
        // A timeout of 0 or less posts no hider, leaving the bar up until hide.
        if (timeout > 0) {
            handler.postDelayed(hider, timeout);
        }
    }

    public void hide() {
        handler.removeCallbacks(hider);
        handler.removeCallbacks(progress);
        setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playButton.setEnabled(enabled);
        // The seek bar is enabled only while a player is set and reports canSeekForward.
        seekBar.setEnabled(enabled && player != null && player.canSeekForward());
        muteButton.setEnabled(enabled);
    }

    /** Shows the sound switch's state. */
    public void setMute(boolean mute) {
        this.mute = mute;
        // The label names what a tap will do: "Sound on" while muted.
        muteButton.setText(mute ? "Sound on" : "Mute");
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        playButton.setText(player.isPlaying() ? "Pause" : "Play");
        int duration = player.getDuration();
        // Negative positions count as 0. Example: max 100, position 15000, duration 60000 gives
        // progress 25, and 40% buffered gives secondary 40. With no positive duration the bar
        // stays as it was, and the total reads 00:00.
        int position = Math.max(0, player.getCurrentPosition());
        if (duration > 0) {
            seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
            seekBar.setSecondaryProgress(seekBar.getMax() * player.getBufferPercentage() / 100);
        }
        timeText.setText(time(position) + "/" + time(Math.max(0, duration)));
    }

    private static String time(int ms) {
        // Minutes do not wrap at the hour: 125400 ms gives "02:05", and 3725000 ms gives "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token drops every pending hider and progress post, so neither runs after the view
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
