/*
 * Adapts a single range download so that each of its progress updates is reported to the owning
 * multi-part download as the combined length of all that download's part files.
 */
package com.qq.ads.downloader.core;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

class PartitionDownloadWorker extends RangeDownloader {
    final PartitionDownloader owner;

    PartitionDownloadWorker(PartitionDownloader owner, String url,
                            File targetFile, PartitionPlanner.Partition range, AtomicBoolean paused,Object lock) {
        super(url, targetFile, range, paused,lock);
        this.owner = owner;
    }

    @Override
    protected void onProgress() {
        long downloadedSize = owner.getDownloadedLength();
        // The last reported total is shared by every worker of the same owner, so a total that has
        // not changed since the last report is not forwarded again.
        if (owner.reportedSize.get() != downloadedSize) {
            owner.reportedSize.set(downloadedSize);
            owner.onProgress(downloadedSize, owner.totalSize);
        }
    }

}
