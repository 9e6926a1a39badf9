/*
 * Downloads a URL in several byte ranges and joins them into one target file. The URL is first
 * opened from offset 0 to learn the total size, which is split into equal ranges. Each range is
 * written to a sibling part file named after the target plus "_" and the range index. A worker
 * runs on the executor for each part that is not yet complete. Once every worker has returned 0,
 * the parts are concatenated into the target, or renamed when there is only one. Progress is the
 * summed length of the part files on disk, pushed by workers through getDownloadedLength to the
 * listener, and the shared pause flag turns error codes into -1.
 */
package com.qq.ads.downloader.core;

import com.qq.e.downloader.log.Logger;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Multi thread HTTP downloader.
 */
class PartitionDownloader implements Downloader, ProgressListener {
    private ChunkReader connection;
    private final String url;
    private final File targetFile;
    private final int partitionCount;
    private final ExecutorService executor;
    private final ChunkReaderFactory connectionFactory;
    private PartitionPlanner splitter;
    private ProgressListener listener;
    private volatile AtomicBoolean paused;

    /**
     * Set from the probe connection in downloadPartitions and read by workers when they report
     * progress.
     */
    long totalSize;
    private List<DownloadWorker> workers = new ArrayList<DownloadWorker>();
    private volatile int errorCode;
    private String errorMessage;
    /**
     * Last downloaded total forwarded to the listener, compared and updated by every worker to
     * suppress repeated reports.
     */
    AtomicLong reportedSize = new AtomicLong();
    /**
     * Kept in range order, and mergePartitions concatenates in this order, so index i must stay
     * the part for range i.
     */
    private List<File> partFiles = new ArrayList<File>();

    /**
     * Create a PartitionDownloader instance.
     *
     * @param url               The HTTP url to download the file.
     * @param targetFile        The file where to save the downloaded content.
     * @param partitionCount    The partition count, 1 means no partition.
     * @param executor          The ExecutorService instance.
     * @param connectionFactory The ChunkReaderFactory instance.
     * @param listener          The download ProgressListener instance.
     * @param paused            The shared pause flag.
     */
    public PartitionDownloader(String url, File targetFile,
                               int partitionCount, ExecutorService executor,
                               ChunkReaderFactory connectionFactory,
                               ProgressListener listener, AtomicBoolean paused) {
        this.url = url;
        this.targetFile = targetFile;
        this.partitionCount = partitionCount;
        this.executor = executor;
        this.connectionFactory = connectionFactory;
        splitter = new EqualRangeSplitter();
        this.listener = listener;
        this.paused = paused;
    }

    @Override
    public void start() {
        // The && short-circuits, so the merge runs only after every waited worker returned code 0.
        boolean success = downloadPartitions() && mergePartitions();
        if (success) {
            errorCode = 0;
            Logger.debug("Download %s %s,", targetFile, "success");
            return;
        }
        if (paused.get()) {
            Logger.error("Download %s paused", targetFile);
        } else {
            Logger.error("Download %s failed", targetFile);
        }
    }

    private boolean downloadPartitions() {
        // (1). open connection
        Logger.debug("Download partition");
        if (paused.get()) {
            Logger.debug("Paused, quit download partition");
            return false;
        }
        // This connection is used only to read the total size and is closed before the workers
        // start.
        connection = connectionFactory.create(url, 0, -1);
        try {
            connection.open();
        } catch (PartitionHttpConnectException he) {
            Logger.error("Connect failed: %s", he.getMessage());
            onError(he.getCode(), he.getMessage());
            return false;
        }

        // (2). plan download
        totalSize = connection.size();
        Logger.debug("Total size is: %d", totalSize);
        int partitionCountTmp = partitionCount;
        // When the probe connection does not report itself open, the whole size is planned as one
        // range, which later takes the rename path in mergePartitions.
        if (!connection.isOpen()) {
            partitionCountTmp = 1;
        }
        Logger.debug("Support partition");
        PartitionPlanner.Partition[] ranges = splitter.split(totalSize, partitionCountTmp);

        // (3). prepare workers
        for (int i = 0, c = ranges.length; i < c; i++) {
            // For example, a target "app.apk" gives part "app.apk_2" for index 2 in the same
            // directory. An existing part from an earlier run is reused, so its bytes are kept.
            File partFile = new File(targetFile.getParentFile(),
                    targetFile.getName() + "_" + i);
            partFiles.add(partFile);
            // A part already at least as long as its range gets no worker but is still listed in
            // partFiles and merged.
            if (partFile.length() < ranges[i].size()) {
                PartitionDownloadWorker worker = new PartitionDownloadWorker(this,
                        url, partFile,
                        ranges[i], paused, DownloadService.locks[i]);
                DownloadWorker downloadWorker = new DownloadWorker(worker);
                workers.add(downloadWorker);
            }
        }
        this.connection.close();

        // (4). start workers
        for (DownloadWorker worker : workers) {
            worker.start(executor);
        }
        // (5). wait for workers to finish
        if (paused.get()) {
            Logger.debug("Paused, quit multi download");
            return false;
        }
        boolean success = true;
        // Workers are waited in list order, and the first nonzero code stops the wait without
        // waiting for the rest. The code is stored directly, so no message is set and it is not
        // routed through onError.
        for (DownloadWorker downloader : workers) {
            int code = downloader.waitForCode();
            Logger.debug("Worker %s done with code: %d", downloader, code);
            if (code != 0) {
                errorCode = code;
                success = false;
                break;
            }
        }
        Logger.debug("Download partition done");
        return success;
    }

    private boolean mergePartitions() {
        Logger.debug("Merge partition");
        FileOutputStream tempFileStream = null;
        FileInputStream partFileStream = null;
        try {
            if (partFiles == null || partFiles.size() < 1) {
                Logger.error("Merge Error , No Partition Files ");
                return false;
            }
            // A single part is moved into place by rename rather than copied. A false result from
            // renameTo is reported through onError.
            if (partFiles.size() == 1) {
                try {
                    if (partFiles.get(0).renameTo(targetFile)) {
                        return true;
                    }
                    Logger.error("Rename target file failed: %s", targetFile);
                    onError(8, null);
                    return false;
                } catch (Throwable t) {
                    Logger.error("Rename target file failed: %s",
                            t.getMessage());
                    onError(8, null);
                    return false;
                }
            } else {
                // false truncates any existing target, so a retried merge does not append to an
                // old result.
                tempFileStream = new FileOutputStream(targetFile, false);
                byte[] buff = new byte[4096];
                for (File f : partFiles) {
                    partFileStream = new FileInputStream(f);
                    int nread = 0;
                    // read returns -1 at end of file, which ends the copy of that part.
                    while ((nread = partFileStream.read(buff)) > 0) {
                        tempFileStream.write(buff, 0, nread);
                    }
                    partFileStream.close();
                }
                // Parts are deleted only after all were copied. If an exception interrupts the
                // copy, they stay on disk and a later start reuses them. Delete results are
                // ignored.
                for (File f : partFiles) {
                    f.delete();
                }
            }
        } catch (Throwable t) {
            Logger.logThrowable(t);
            onError(9, null);
            return false;
        } finally {
            closeQuietly(tempFileStream);
            // After a normal run this still refers to the last part, which was already closed, and
            // closing a FileInputStream again has no effect.
            closeQuietly(partFileStream);
        }
        return true;
    }

    private void closeQuietly(Closeable s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Counts bytes from earlier runs as well, because it sums the current on-disk part lengths
     * rather than a counter. Once the parts are deleted or renamed, it returns 0.
     */
    public long getDownloadedLength() {
        long result = 0;
        if (partFiles == null || partFiles.size() < 1) {
            return result;
        }
        for (File partFile : partFiles) {
            result += partFile.length();
        }
        return result;
    }

    @Override
    public int getCode() {
        return errorCode;
    }

    @Override
    public File getFile() {
        return targetFile;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    /**
     * While paused, the given code and message are dropped and -1 is stored, so a pause is not
     * reported as a failure code.
     */
    private void onError(int errorCode, String errorMessage) {
        if (paused.get()) {
            Logger.debug("Download %s paused", targetFile);
            this.errorCode = -1;
            this.errorMessage = null;
        } else {
            Logger.error("Download %s error, code: %s, message: %s",
                    targetFile, errorCode, errorMessage);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    @Override
    public void onProgress(long downloadedSize, long totalSize) {
        if (listener != null ) {
            listener.onProgress(downloadedSize, totalSize);
        }
    }

    /**
     * Splits into count ranges of totalSize / count bytes, and the last range takes the remainder.
     * For example, totalSize 10 and count 3 give blockSize 3 and ranges (0,3), (3,3), (6,4). A
     * count of 0 throws ArithmeticException.
     */
    private static class EqualRangeSplitter implements PartitionPlanner {

        @Override
        public Partition[] split(long totalSize, int count) {
            long blockSize = totalSize / count;
            Partition[] result = new Partition[count];
            for (int i = 0, c = count - 1; i < c; i++) {
                result[i] = new Partition(i * blockSize, blockSize);
            }
            int lastIndex = count - 1;
            result[lastIndex] = new Partition(lastIndex * blockSize, totalSize
                    - blockSize * lastIndex);
            return result;
        }
    }
}
