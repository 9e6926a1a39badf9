/*
 * Receives Android's bind and unbind notices for a GDTDownloader. A connected binder is wrapped as
 * an IDownloadService and stored on the downloader, and then the downloader's listener, if set, is
 * told. On disconnect the stored service is cleared.
 */
package com.qq.e.downloader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.qq.e.downloader.log.Logger;

class DownloadServiceConnection implements ServiceConnection {
    final GDTDownloader downloader;
    DownloadServiceConnection(GDTDownloader downloader) {
        this.downloader = downloader;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("Bind remote service success.");
        downloader.service = IDownloadService.Stub.asInterface(service);
        if (downloader.serviceListener != null) {
            downloader.serviceListener.onServiceBound(downloader.service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug("Remote service disconnected.");
        downloader.service = null;
    }

}
