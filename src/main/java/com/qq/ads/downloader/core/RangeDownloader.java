/*
 * Downloads one byte range of a URL into a local file, appending after whatever bytes the file
 * already holds so an interrupted run resumes. start holds the given lock for the whole run. It
 * measures the local file, opens a connection at rangeStart plus that length, and copies until the
 * rest of the range is written, the stream ends early, or the pause flag is set. The outcome is
 * left in errorCode: 0 on success, -1 initially and whenever paused, and fixed codes chosen by
 * exception type otherwise. After every recorded length change the onProgress hook runs, letting
 * subclasses report progress.
 */
package com.qq.ads.downloader.core;

import com.qq.e.downloader.log.Logger;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single thread HTTP downloader with support for resuming from locally cached data.
 */
class RangeDownloader implements Downloader {
    private ChunkReader connection;
    private final String mUrl;
    private final File targetFile;
    private final long rangeStart;
    private final long rangeLength;
    /**
     * Starting at -1 means a run that returns early because of a pause leaves a nonzero code.
     */
    private int errorCode = -1;
    private String errorMessage = null;
    private long downloadedLength = 0;
    private volatile AtomicBoolean paused;
    private Object lock;

    /**
     * Create a RangeDownloader instance.
     *
     * @param url        The HTTP url to download the file.
     * @param targetFile The file to save the downloaded content.
     * @param range      The range of the file to download.
     * @param paused     The shared pause flag.
     * @param lock       The object to synchronize the download on.
     */
    public RangeDownloader(String url, File targetFile,
                           PartitionPlanner.Partition range, AtomicBoolean paused, Object lock) {
        mUrl = url;
        this.targetFile = targetFile;
        this.rangeStart = range.getStart();
        this.rangeLength = range.size();
        this.downloadedLength = targetFile.length();
        this.paused = paused;
        this.lock = lock;
    }

    @Override
    public void pause() {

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

    @Override
    public void start() {
        synchronized (lock) {
            Logger.debug("Download file %s start", targetFile);
            try {
                long localSize = targetFile.length();
                updateDownloaded(localSize);
                // For example, a range of 100 bytes with 40 cached gives restSize 60, and the
                // request starts at rangeStart + 40.
                long restSize = rangeLength - localSize;
                // A local file longer than its range cannot be resumed, so it ends with code 16.
                if (restSize < 0) {
                    onError(16, "Local cached data exceeds");
                    return;
                }
                if (restSize == 0) {
                    Logger.info("Has completed, need not download");
                    errorCode = 0;
                    return;
                }
                if (paused.get()) {
                    Logger.info("Has paused, need not download");
                    return;
                }

                PartitionConnectionFactoryImpl partitionConnectionFactory = new PartitionConnectionFactoryImpl();
                connection = partitionConnectionFactory.create(mUrl, localSize + rangeStart, rangeLength);

                connection.open();
                long transferred = transferData(connection, restSize);
                // A short count covers an early end of stream, a pause mid-transfer, or -1 from an
                // exception in transferData. While paused, onError turns the 16 into -1.
                if (transferred != restSize) {
                    onError(16, "Conn stream has not enough bytes");
                    return;
                }
                errorCode = 0;
            } catch (SocketTimeoutException e) {
                onError(2, null);
            } catch (SocketException e) {
                onError(3, null);
            } catch (IOException e) {
                e.printStackTrace();
                onError(4, null);
            } catch (PartitionHttpConnectException e) {
                onError(e.getCode(), e.getMessage());
            } catch (Throwable e) {
                e.printStackTrace();
                onError(5, null);
            } finally {
                // Runs on every exit, including the early returns, and connection is still null if
                // no connection was created.
                release();
                Logger.debug("Download file %s done with code: %d",
                        targetFile, errorCode);
            }
        }
    }

    private long transferData(ChunkReader connection, long restSize)
            throws IOException {
        long result = 0;
        FileOutputStream fos = null;
        try {
            Logger.info("Conn content: %d", connection.size());
            // Append mode makes new bytes follow the cached ones, so the file length stays equal
            // to the bytes received for this range.
            fos = new FileOutputStream(targetFile, true);
            byte[] buffer = new byte[8192];
            long bytesLeft = restSize;
            while (bytesLeft > 0) {
                if (paused.get()) {
                    Logger.info("Has paused, break read");
                    break;
                }
                // Capping each read at bytesLeft keeps bytes beyond the range out of the file.
                int want = (int) Math.min(bytesLeft, buffer.length);
                int got = connection.read(buffer, 0, want);
                if (got <= 0) {
                    break;
                }
                fos.write(buffer, 0, got);
                // Progress is taken from the file length after each write, so it includes cached
                // bytes.
                updateDownloaded(targetFile.length());
                bytesLeft -= got;
            }
            result = restSize - bytesLeft;
        } catch (Throwable t) {
            Logger.error("exception in doDownload: " + t.getMessage());
            result = -1;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return result;
    }

    private void updateDownloaded(long downloadedLength) {
        this.downloadedLength = downloadedLength;
        onProgress();
    }

    /**
     * Hook called after downloadedLength is stored. It does nothing here.
     */
    protected void onProgress() {

    }

    /**
     * While paused, the given code is replaced by -1 and the message cleared, so a pause is not
     * reported as a failure.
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

    private void release() {
        if (connection != null) {
            connection.close();
        }
    }
}
