/*
 * Drives Android TextToSpeech one chunk at a time: speakNext takes the next result from the data
 * source, skips invalid chunks and speaks the rest with QUEUE_FLUSH, using the chunk's sequence as
 * utterance id. The utterance listener installed in onInit reports each start and done, and onDone
 * chains to the next chunk while playing, so speech runs as a loop on the engine's callbacks. The
 * speaking field is shared between those callbacks and the control calls; satisfied is cleared
 * when the source reports status 1 and set again by prepared(). initEngine must come before any
 * speech, since speakNext returns at once while tts is null.
 */
package com.qq.reader.plugin.tts;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.plugin.tts.model.VoiceHolder;
import com.qq.reader.plugin.tts.model.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads aloud with Android's own TextToSpeech: it speaks the chunks of its data source one after
 * another, telling its listener each chunk it starts (to highlight it) and ends, and asking for
 * more text when the source runs dry. Speech has no pause: a pause stops the chunk, and a resume
 * speaks it again from its start.
 */
public class SystemTtsPlayer extends TtsPlayer implements PrepareListener, TextToSpeech.OnInitListener {

    private final Context context;
    private TextToSpeech tts;
    private boolean inited;
    private TtsChunk speaking;
    /** Whether the source has text for this player; it ran dry when not. */
    private volatile boolean satisfied;

    public SystemTtsPlayer(Activity activity, PlayerCallback listener) {
        super(listener);
        this.context = activity.getApplicationContext();
        // Event 1 goes through changeState while tts is still null, before initEngine has been
        // called.
        changeState(1);
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        // Registers this player as the source's PrepareListener, so the source reaches prepared()
        // and isDataSatisfied() here.
        dataSource.setCallback(this);
    }

    @Override
    public void initEngine() {
        // Guards against making a second engine when initEngine is called again.
        if (tts == null) {
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        // A failed init passes the status itself on as the error id and leaves inited false.
        if (status != TextToSpeech.SUCCESS || tts == null) {
            getListener().onError(status);
            return;
        }
        inited = true;
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                TtsChunk chunk = speaking;
                if (chunk != null) {
                    getListener().onDataReady(chunk);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                TtsChunk chunk = speaking;
                // Ignores a done callback for an utterance that is no longer the current one, as
                // after stop() cleared speaking or a newer chunk replaced it.
                if (chunk == null || !String.valueOf(chunk.getSequence()).equals(utteranceId)) {
                    return;
                }
                // Cleared before onDataDone, so the checks on speaking == null in play and
                // prepared can start the next chunk.
                speaking = null;
                getListener().onDataDone(chunk);
                if (isPlaying()) {
                    speakNext();
                }
            }

            @Override
            public void onError(String utteranceId) {
                getListener().onError(-1);
            }
        });
        getListener().onStart();
        changeState(2);
    }

    @Override
    public boolean isEngineInited() {
        return inited;
    }

    @Override
    public boolean isDataSatisfied() {
        return satisfied;
    }

    /**
     * Text came while waiting for it: play on.
     */
    @Override
    public void prepared() {
        satisfied = true;
        // In state 6 it only sends event 2 and does not speak here.
        if (getState() == 6) {
            changeState(2);
        } else if (isPlaying() && speaking == null) {
            speakNext();
        }
    }

    /**
     * While fetching, asks the listener for text; while playing, speaks the next chunk.
     */
    @Override
    public int play() {
        if (getState() == 6) {
            getListener().onNeedData();
        } else if (speaking == null) {
            speakNext();
        }
        return 0;
    }

    @Override
    public int pause() {
        // speaking is kept, so resume speaks the same chunk again from its start.
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    @Override
    public void resume() {
        if (speaking != null) {
            speak(speaking);
        } else {
            speakNext();
        }
    }

    @Override
    public void stop() {
        // Both flags are cleared, so a later resume or play takes a fresh chunk from the source
        // instead of repeating one.
        speaking = null;
        satisfied = false;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == 2 || getState() == 4;
    }

    private void speakNext() {
        if (getDataSource() == null || tts == null) {
            return;
        }
        VoiceHolder holder = getDataSource().getNextResult();
        // Status 1 means the source has nothing now: the player asks for text and waits for
        // prepared() to restart speech.
        if (holder.getStatus() == 1) {
            satisfied = false;
            getListener().onNeedData();
            return;
        }
        TtsChunk chunk = holder.getVoice();
        if (!holder.isVoiceValid()) {
            getListener().onDataSkipped(chunk);
            // Skipped chunks recurse, so a long run of invalid chunks nests that many calls.
            speakNext();
            return;
        }
        speak(chunk);
    }

    private synchronized void speak(TtsChunk chunk) {
        // Set before speaking so the engine's onStart and onDone callbacks find the chunk.
        speaking = chunk;
        tts.speak(chunk.getText(), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(chunk.getSequence()));
    }

    @Override
    public void destory() {
        // Stops the producer first; with tts set to null, later speak paths return early.
        shutdown();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        inited = false;
    }

    /**
     * value from 0 to 100, 50 being the engine's normal rate.
     */
    @Override
    public boolean setSpeed(int value) {
        // value 50 gives rate 1.0 and 100 gives 2.0; 0 is raised to 1, giving 0.02. Returns false
        // when there is no engine.
        return tts != null && tts.setSpeechRate(Math.max(1, value) / 50f) == TextToSpeech.SUCCESS;
    }

    @Override
    public boolean setVoice(String voiceId) {
        if (tts == null || tts.getVoices() == null) {
            return false;
        }
        for (Voice voice : tts.getVoices()) {
            // Matches the voice name, the same value getVoices hands out as the VoiceInfo id.
            if (voice.getName().equals(voiceId)) {
                return tts.setVoice(voice) == TextToSpeech.SUCCESS;
            }
        }
        return false;
    }

    @Override
    public List<VoiceInfo> getVoices() {
        List<VoiceInfo> list = new ArrayList<VoiceInfo>();
        if (tts != null && tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                list.add(new VoiceInfo(voice.getName(), voice.getLocale().getDisplayName()));
            }
        }
        return list;
    }

    @Override
    public int getTTSType() {
        return 0;
    }

    @Override
    public void repeat() {
        // QUEUE_FLUSH cuts off whatever is being spoken and restarts the chunk from its start.
        if (speaking != null && tts != null) {
            speak(speaking);
        }
    }
}
