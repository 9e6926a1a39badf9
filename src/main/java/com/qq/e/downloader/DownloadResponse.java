package com.qq.e.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a download's callback to the download service inside an intent ("downloadCallback"), so
 * the service can register or unregister it for that download.
 */
public class DownloadResponse implements Parcelable {
    private final IDownloadServiceCallback callback;

    public DownloadResponse(IDownloadServiceCallback callback) {
        this.callback = callback;
    }

    public IDownloadServiceCallback getCallback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(callback == null ? null : callback.asBinder());
    }

    public static final Creator<DownloadResponse> CREATOR = new Creator<DownloadResponse>() {
        @Override
        public DownloadResponse createFromParcel(Parcel source) {
            return new DownloadResponse(IDownloadServiceCallback.Stub.asInterface(source.readStrongBinder()));
        }

        @Override
        public DownloadResponse[] newArray(int size) {
            return new DownloadResponse[size];
        }
    };
}
