/*
 * Measures how long the user spends actively reading and listening to TTS, and reports it to
 * StatisticsManager as event 104. Two broadcast receivers record play states. While running is
 * true, they start a segment timestamp when a state becomes active and add the elapsed
 * milliseconds to an accumulator when it stops being active. onResume starts a 120-second
 * self-rescheduling handler tick that folds any open segment into the totals, reports their sum,
 * then resets accumulators and timestamps; onPause cancels that tick. Receivers are registered
 * separately through registerReceivers.
 */
package com.qq.reader.common.monitor.leak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.plugin.audiobook.core.PlayerActions;

public class ReadDurationTracker {
    public static ReadDurationTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder is initialized on first access to INSTANCE, which the JVM does once, so the
     * tracker is created lazily on the first getInstance call.
     */
    public static class InstanceHolder {
        public static ReadDurationTracker INSTANCE = new ReadDurationTracker();
    }

    private ReadDurationTracker() {
        if (saveHandler == null) {
            // A Handler built without a Looper binds to the Looper of the thread that first calls
            // getInstance.
            saveHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Read state 0 counts as active: with no broadcast since the last reset, the
                    // whole span since readSegmentStart is taken; otherwise the open segment is
                    // added to what the receiver already accumulated, e.g. no events and 120000 ms
                    // elapsed gives 120000.
                    if (readPlayState == 0) {
                        if (!hasReadStateEvent) {
                            readDurationMs = System.currentTimeMillis() - readSegmentStart;
                        } else {
                            readDurationMs = readDurationMs + (System.currentTimeMillis() - readSegmentStart);
                        }
                    }
                    if (ttsPlayState == 2 || ttsPlayState == 4) {
                        if (!hasTtsStateEvent) {
                            ttsDurationMs = System.currentTimeMillis() - ttsSegmentStart;
                        } else {
                            ttsDurationMs = ttsDurationMs + (System.currentTimeMillis() - ttsSegmentStart);
                        }
                    }
                    // Nothing is reported when both totals are zero, so idle ticks send no event.
                    if (readDurationMs > 0 || ttsDurationMs > 0) {
                        long totalReadTimeMs = readDurationMs + ttsDurationMs;
                        reportDuration(totalReadTimeMs);
                    }

                    readDurationMs = 0;
                    ttsDurationMs = 0;
                    hasReadStateEvent = false;
                    hasTtsStateEvent = false;
                    // Restarting both segment clocks here keeps the next tick from counting this
                    // interval again.
                    readSegmentStart = System.currentTimeMillis();
                    ttsSegmentStart = System.currentTimeMillis();

                    // Re-posting itself makes the tick periodic until onPause removes all
                    // messages.
                    if (saveHandler != null) {
                        saveHandler.sendEmptyMessageDelayed(saveMessageWhat, saveIntervalMs);
                    }
                }
            };
        }
    }

    private final int saveMessageWhat = 99;
    private final int saveIntervalMs = 120000;
    private Handler saveHandler;
    private boolean running = false;
    //是否发生读写状态广播
    private boolean hasReadStateEvent = false;
    //是否发生TTS状态广播
    private boolean hasTtsStateEvent = false;
    //用户阅读状态
    private int readPlayState = -1;
    //用户TTS阅读状态
    private int ttsPlayState;
    /**
     * Previous state seen while running, compared with the new one to detect leaving an active
     * state; it starts at 0, so a first read event of 1 or 2 closes a segment from
     * readSegmentStart.
     */
    private int lastReadState;
    private int lastTtsState;

    private long pauseTime;
    private long resumeTime;
    private long readDurationMs;
    private long ttsDurationMs;
    //阅读状态开始时间
    private long readSegmentStart;
    //听书状态开始时间
    private long ttsSegmentStart;

    /**
     * State is always stored on a player broadcast, but segments are only timed while running.
     */
    private BroadcastReceiver readStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) {
                return;
            }
            String action = data.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(PlayerActions.PLAYSTATE_CHANGED_ACTION)) {
                hasReadStateEvent = true;
                // A missing extra defaults to 3, which neither starts nor closes a segment.
                readPlayState = data.getIntExtra(PlayerActions.SERVICE_KEY_PLAY_STATE, 3);
                if (running) {
                    if (readPlayState == 0) {
                        readSegmentStart = System.currentTimeMillis();
                    }

                    // Leaving state 0 for 1 or 2 closes the open segment, e.g. started at 10000
                    // and changed at 25000 adds 15000 ms.
                    if (lastReadState == 0 && readPlayState == 1) {
                        readDurationMs += System.currentTimeMillis() - readSegmentStart;
                    }

                    if (lastReadState == 0 && readPlayState == 2) {
                        readDurationMs += System.currentTimeMillis() - readSegmentStart;
                    }
                    lastReadState = readPlayState;
                }
            }
        }
    };

    private BroadcastReceiver ttsStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) {
                return;
            }
            String action = data.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // This receiver is registered only with LocalBroadcastManager, so only in-process
            // broadcasts of this action reach it.
            if (action.equals("BROADCAST_ACTION_TTS_STATE_CHANGE")) {
                ttsPlayState = data.getIntExtra("play_state", 0);
                hasTtsStateEvent = true;
                if (running) {
                    if (ttsPlayState == 2 || ttsPlayState == 4) {
                        ttsSegmentStart = System.currentTimeMillis();
                    }

                    // Moving from active state 2 or 4 to 3 or 5 closes the segment; the four
                    // checks cover each such pair.
                    if (lastTtsState == 2 && ttsPlayState == 3) {
                        ttsDurationMs += System.currentTimeMillis() - ttsSegmentStart;
                    }

                    if (lastTtsState == 4 && ttsPlayState == 3) {
                        ttsDurationMs += System.currentTimeMillis() - ttsSegmentStart;
                    }

                    if (lastTtsState == 2 && ttsPlayState == 5) {
                        ttsDurationMs += System.currentTimeMillis() - ttsSegmentStart;
                    }

                    if (lastTtsState == 4 && ttsPlayState == 5) {
                        ttsDurationMs += System.currentTimeMillis() - ttsSegmentStart;
                    }

                    lastTtsState = ttsPlayState;
                }

            }
        }
    };

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerActions.PLAYSTATE_CHANGED_ACTION);
        // A registration failure is swallowed, leaving read timing without events while TTS
        // registration still proceeds.
        try {
            ReaderApplication.getApplicationImp().registerReceiver(readStateReceiver, filter);
        } catch (Exception e) {

        }

        IntentFilter ttsfilter = new IntentFilter();
        ttsfilter.addAction("BROADCAST_ACTION_TTS_STATE_CHANGE");
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).registerReceiver(ttsStateReceiver, ttsfilter);
    }

    /**
     * Must follow registerReceivers, since Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterReceivers() {
        ReaderApplication.getApplicationImp().unregisterReceiver(readStateReceiver);
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).unregisterReceiver(ttsStateReceiver);
    }

    /**
     * Clearing running stops the receivers from timing segments, and removing all callbacks stops
     * the periodic tick.
     */
    public void onPause() {
        pauseTime = System.currentTimeMillis();
        running = false;
        if (saveHandler != null) {
            saveHandler.removeCallbacksAndMessages(null);
        }
    }


    public void onResume() {
        running = true;
        resumeTime = System.currentTimeMillis();
        // Reports the span between the stored pause time and now when it is positive; before any
        // onPause, pauseTime is still 0.
        if (resumeTime > pauseTime) {
            reportDuration(resumeTime - pauseTime);
        }
        readDurationMs = 0;
        ttsDurationMs = 0;
        hasReadStateEvent = false;
        hasTtsStateEvent = false;
        readSegmentStart = System.currentTimeMillis();
        ttsSegmentStart = System.currentTimeMillis();
        // Schedules the first tick 120 s ahead; the handler keeps rescheduling from there.
        if (saveHandler != null) {
            saveHandler.sendEmptyMessageDelayed(saveMessageWhat, saveIntervalMs);
        }
    }

    private void reportDuration(long durationMs) {
        // Duration and timestamp are sent in whole seconds by integer division, so 1999 ms becomes
        // dt 1.
        StatisticsManager.getInstance().addParam("dt", Long.valueOf(durationMs / 1000)).addParam("st", Long.valueOf(System.currentTimeMillis() / 1000)).setEventId(104).commit();
    }
}
