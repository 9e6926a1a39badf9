/*
 * Unlike the Baidu plug-in, nothing is spoken: initEngine reports onError(-1), no voices are
 * offered, setters return false, play and pause do nothing and return 0, and destory only calls
 * shutdown.
 */
package com.tencent.baiduttsplugin;

import android.content.Context;

import com.qq.reader.plugin.tts.PlayerCallback;
import com.qq.reader.plugin.tts.TtsPlayer;
import com.qq.reader.plugin.tts.model.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu speech plug-in's player, which can't be had: no plug-in is installed,
 * so its engine never starts and says so through the listener's onError.
 */
public class TTSMainBDPlayerDelegate extends TtsPlayer {

    public TTSMainBDPlayerDelegate(Context context, PlayerCallback listener) {
        super(listener);
        changeState(1);
    }

    @Override
    public void initEngine() {
        getListener().onError(-1);
    }

    @Override
    public boolean isEngineInited() {
        return false;
    }

    @Override
    public boolean isDataSatisfied() {
        return false;
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destory() {
        shutdown();
    }

    @Override
    public boolean setSpeed(int value) {
        return false;
    }

    @Override
    public boolean setVoice(String voiceId) {
        return false;
    }

    @Override
    public List<VoiceInfo> getVoices() {
        return new ArrayList<VoiceInfo>();
    }

    @Override
    public int getTTSType() {
        return 1;
    }

    @Override
    public void repeat() {
    }

    @Override
    public int play() {
        return 0;
    }

    @Override
    public int pause() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
