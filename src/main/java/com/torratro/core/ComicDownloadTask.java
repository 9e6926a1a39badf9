package com.torratro.core;

/**
 * A piece of the comic module's work, run by ComicTaskScheduler.
 */
public abstract class ComicDownloadTask implements Runnable {
}
