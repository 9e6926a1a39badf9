/*
 * An Android Service that builds a DownloadService in onCreate and forwards every lifecycle and
 * binding call to it, returning that object's results to the system.
 */
package com.qq.e.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qq.ads.downloader.core.DownloadService;

/**
 * The manifest service that hosts the ad download service (com.qq.ads.downloader.core.DownloadService)
 * and hands it its lifecycle.
 */
public class GDTDownloadService extends Service {
    private DownloadService delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        // The delegate is built here, so it exists before the system can call onBind or
        // onStartCommand.
        delegate = new DownloadService(this);
        delegate.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return delegate.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return delegate.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        delegate.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // The delegate shuts down before the Service's own onDestroy runs.
        delegate.onDestroy();
        super.onDestroy();
    }
}
