/*
 * Plays one chapter at a time through a PlayerController and turns commands into controller calls.
 * onCreate() builds the controller and the focus helper, registers a receiver for the pause,
 * toggle and exit broadcasts, and publishes itself in AudioBookPlayer.service. Start intents (a
 * new chapter or a named command) arrive in onStartCommand(), and both the receiver and
 * SERVICE_CMD_ACTION funnel into command(). onEvent() rebroadcasts each player event inside the
 * app's package with the controller's current state. onDestroy() undoes onCreate(). onBind()
 * returns null, so other code reaches the service through the static field, not by binding.
 */
package com.qq.reader.plugin.audiobook.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qq.reader.module.bookchapter.online.OnlineChapter;

/**
 * The audio book player service: it plays the chapter it is given (SERVICE_PLAY_ADD_ACTION with
 * the song in SERVICE_KEY_SONGINFO and its chapter id in SERVICE_KEY_EXTRA, from the song's
 * position; the chapter's file on the device, else its stream) through PlayerController, takes the
 * commands (SERVICE_CMD_ACTION with SERVICE_CMD_NAME, and the pause, toggle and exit broadcasts the
 * media keys, the reading screen and the dialogs send), keeps audio focus while it plays and tells
 * each change of its state (PLAYSTATE_CHANGED_ACTION with SERVICE_KEY_PLAY_STATE).
 */
public class AudioPlayerService extends Service implements PlaybackControl, AudioBookPlayer.PlayerService, AudioEventListener {

    private PlayerController controller;
    private AudioFocusHelper focus;
    /**
     * The last song given by SERVICE_PLAY_ADD_ACTION; null until the first one arrives.
     */
    private SongInfo current;

    /**
     * Maps each broadcast to the same names SERVICE_CMD_ACTION carries, so both routes share
     * command(). Exit stops the controller before stopping the service.
     */
    private final BroadcastReceiver commands = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlayerActions.SERVICE_PAUSE_ACTION.equals(action)) {
                command(PlayerActions.SERVICE_CMD_PAUSE);
            } else if (PlayerActions.SERVICE_TOGGLE_PAUSE_ACTION.equals(action)) {
                command(PlayerActions.SERVICE_CMD_TOGGLE_PAUSE);
            } else if (PlayerActions.SERVICE_EXIT_ACTION.equals(action)) {
                command(PlayerActions.SERVICE_CMD_STOP);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new PlayerController(this);
        focus = new AudioFocusHelper(this, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerActions.SERVICE_PAUSE_ACTION);
        filter.addAction(PlayerActions.SERVICE_TOGGLE_PAUSE_ACTION);
        filter.addAction(PlayerActions.SERVICE_EXIT_ACTION);
        registerReceiver(commands, filter);
        // Published last, so code reading AudioBookPlayer.service finds a built controller.
        AudioBookPlayer.service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && PlayerActions.SERVICE_PLAY_ADD_ACTION.equals(intent.getAction())) {
            SongInfo song = intent.getParcelableExtra(PlayerActions.SERVICE_KEY_SONGINFO);
            if (song != null) {
                // The chapter id comes from SERVICE_KEY_EXTRA, defaulting to 1; load() then takes
                // it back from the chapter.
                song.chapter = new OnlineChapter(song.getSongId(), intent.getIntExtra(PlayerActions.SERVICE_KEY_EXTRA, 1), song.title);
                current = song;
                // Focus is requested before loading starts.
                focus.requestFocus();
                controller.load(this, song, song.chapter.getChapterId());
            }
        } else if (intent != null && PlayerActions.SERVICE_CMD_ACTION.equals(intent.getAction())) {
            // A missing or unknown command name does nothing.
            command(intent.getStringExtra(PlayerActions.SERVICE_CMD_NAME));
        }
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    private void command(String name) {
        if (PlayerActions.SERVICE_CMD_PAUSE.equals(name)) {
            controller.pause();
        } else if (PlayerActions.SERVICE_CMD_TOGGLE_PAUSE.equals(name)) {
            // States 0 and 4 are treated as running, so a toggle pauses them; any other state,
            // such as 1 paused or 3 stopped, plays.
            int state = controller.getState();
            if (state == 0 || state == 4) {
                controller.pause();
            } else {
                controller.play();
            }
        } else if (PlayerActions.SERVICE_CMD_STOP.equals(name)) {
            controller.stop();
            // Focus is given up only on stop; pause keeps it.
            focus.abandonFocus();
        } else if (PlayerActions.SERVICE_CMD_NEXT.equals(name)) {
            controller.playNext();
        } else if (PlayerActions.SERVICE_CMD_PREVIOUS.equals(name)) {
            controller.playPrevious();
        }
    }

    @Override
    public void onEvent(int what, int status, Object obj) {
        // Event 3 becomes the completion broadcast, and every other event a state change. The
        // extra carries the controller's state at send time, not the status argument.
        Intent intent = new Intent(what == 3 ? PlayerActions.PLAYBACK_COMPLETE_ACTION : PlayerActions.PLAYSTATE_CHANGED_ACTION);
        intent.putExtra(PlayerActions.SERVICE_KEY_PLAY_STATE, controller.getState());
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no command reaches the controller after close().
        unregisterReceiver(commands);
        controller.close();
        focus.abandonFocus();
        // Cleared only if no newer instance has replaced this one.
        if (AudioBookPlayer.service == this) {
            AudioBookPlayer.service = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int getPlayState() {
        return controller.getState();
    }

    @Override
    public SongInfo getCurrentItem() {
        return current;
    }

    /** Where the chapter plays now, and how long it is (milliseconds). */
    public long getCurrentPosition() {
        return controller.getCurrentPosition();
    }

    public long getDuration() {
        return controller.getDuration();
    }

    @Override
    public boolean isPlaying() {
        // Only state 0 counts; a loading stream (4) does not.
        return controller.getState() == 0;
    }

    @Override
    public void play() {
        controller.play();
    }

    @Override
    public void pause() {
        controller.pause();
    }
}
