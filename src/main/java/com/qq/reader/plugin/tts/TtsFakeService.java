package com.qq.reader.plugin.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Kept started and bound while reading aloud, so the process keeps running with the screen off.
 * It does no work of its own.
 */
public class TtsFakeService extends Service {
    private final ITtsService.TtsServiceStub binder = new ITtsService.TtsServiceStub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
