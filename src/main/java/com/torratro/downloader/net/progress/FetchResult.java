package com.torratro.downloader.net.progress;

/**
 * The outcome of fetching a picture: its status, a message, and the picture's bytes when it came.
 */
public class FetchResult {
    public enum Status {
        SUCCESS, FAILED, CANCELED
    }

    public Status status = Status.FAILED;
    public String message;
    public byte[] data;
}
