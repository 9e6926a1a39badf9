package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.qq.reader.common.protocol.ReadOnline;

import java.util.List;

/**
 * Told how a request for an online book's chapter went.
 */
public interface OnlineChapterCallback {
    Context getContext();

    void onFilesReceived(List<ReadOnline.ReadOnlineFile> files);

    void onChapterChanged(OnlineTag tag);

    /** The chapter's text is in its file now. */
    void onChapterDownloaded(OnlineTag tag, OnlineChapterDownloadTask task);

    void onCancel();

    /** The server answered without the chapter; the result says why. */
    void onChapterDownloadFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result, OnlineChapterDownloadTask task);

    /** The server could not be reached. */
    void onChapterRequestFailed(OnlineTag tag, ReadOnline.ReadOnlineResult result);

    void onChapterResult(OnlineTag tag, ReadOnline.ReadOnlineResult result);
}
