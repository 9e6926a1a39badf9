package com.qq.reader.module.sns.question.loader;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.TaskStateListener;
import com.qq.reader.module.sns.question.data.AudioData;

import java.io.File;

/**
 * Fetches the audio of an answer into the audio cache before it is played. The view that asked
 * gets 11000007 when the file was there already, 11000006 when it was fetched, and 11000000 when
 * it could not be had; each message carries the answer as obj.
 */
public class AudioLoader {

    public static final int MSG_LOADED = 11000006;
    public static final int MSG_CACHED = 11000007;
    public static final int MSG_FAILED = 11000000;

    private static AudioLoader sInstance;

    public static synchronized AudioLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AudioLoader();
        }
        return sInstance;
    }

    /**
     * The cache file of the answer's first audio, or null when the answer has none.
     */
    public File getFile(AudioData data) {
        if (data == null || data.getAnswer() == null || data.getAnswer().getAudioUrls().length == 0) {
            return null;
        }
        String url = data.getAnswer().getAudioUrls()[0];
        return new File(AppConfig.audioDir, Integer.toHexString(url.hashCode()) + ".audio");
    }

    public void load(final AudioData data, final Handler handler) {
        File file = getFile(data);
        if (file == null) {
            send(handler, MSG_FAILED, data);
            return;
        }
        if (file.exists()) {
            send(handler, MSG_CACHED, data);
            return;
        }
        file.getParentFile().mkdirs();
        ReaderDownloadTask task = new ReaderDownloadTask(ReaderApplication.getApplicationImp(),
                file.getAbsolutePath(), data.getAnswer().getAudioUrls()[0]);
        task.setStrongRefListener(new TaskStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStateChanged(boolean success) {
                send(handler, success ? MSG_LOADED : MSG_FAILED, data);
            }
        });
        TaskScheduler.getInstance().addTask(task);
    }

    private static void send(Handler handler, int what, AudioData data) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }
}
