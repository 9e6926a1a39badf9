/*
 * Keeps one shared record of an audio floating state (a state code, a floating flag and an info
 * string) and passes each change to registered listeners. Listeners are held through weak
 * references, so registering one does not keep it alive, and cleared references are skipped when
 * notifying. notifyStateChanged stores the new values before posting callbacks, so the getters
 * already return them while callbacks are still queued on the main thread.
 */
package com.qq.reader.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.monitor.debug.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioFloatingManager {

    private static AudioFloatingManager instance;

    private boolean floating;
    private long state;
    private String info;

    /**
     * Initial value of state, so getState returns -1 until the first notifyStateChanged call.
     */
    public static long NOT_SET = -1;

    private ArrayList<WeakReference<AudioFloatingListener>> listeners = new ArrayList<WeakReference<AudioFloatingListener>>();

    private AudioFloatingManager() {
        floating = false;
        state = NOT_SET;
    }

    public static AudioFloatingManager getInstance() {
        if (instance == null) {
            instance = new AudioFloatingManager();
        }

        return instance;
    }

    public void addListener(AudioFloatingListener listener) {
        try {
            // Removing first means registering the same listener twice still leaves a single
            // entry.
            removeListener(listener);
            if (listeners == null) {
                listeners = new ArrayList<WeakReference<AudioFloatingListener>>();
            }
            listeners.add(new WeakReference<AudioFloatingListener>(listener));
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    public void removeListener(AudioFloatingListener listener) {
        try {
            if (listeners != null && listener != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<AudioFloatingListener> item = listeners.get(i);
                    // Entries are matched by hashCode rather than by identity, so two distinct
                    // listeners with equal hash codes count as the same one.
                    if (item != null && item.get() != null && item.get().hashCode() == listener.hashCode()) {
                        listeners.remove(item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    public boolean isFloating() {
        return this.floating;
    }

    public long getState() {
        return this.state;
    }
    
    public String getInfo() {
        return this.info;
    }

    public void notifyStateChanged(final int code, final long state, final boolean floating, final String info) {
        try {
            this.state = state;
            this.floating = floating;
            this.info = info;
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    final WeakReference<AudioFloatingListener> listener = listeners.get(i);
                    // References whose listener has already been collected get no callback posted.
                    if (listener != null && listener.get() != null) {
                        // Each callback is posted to the main looper, so listeners run on the UI
                        // thread whatever thread called this, and only after this method returns.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The referent is read again at run time because it may have been
                                // collected between posting and running.
                                AudioFloatingListener target = listener.get();
                                if (target != null) {
                                    target.onAudioFloatingStateChange(code, state, floating, info);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
    }

    public interface AudioFloatingListener {
        void onAudioFloatingStateChange(int code, long state, boolean floating, String info);
    }

}
