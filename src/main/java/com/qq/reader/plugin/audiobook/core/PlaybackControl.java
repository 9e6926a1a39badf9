package com.qq.reader.plugin.audiobook.core;

import android.os.RemoteException;

/**
 * The player service's controls, as the service's clients reach them (across its binder).
 */
public interface PlaybackControl {
    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;
}
