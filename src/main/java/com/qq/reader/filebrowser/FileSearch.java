/*
 * Runs the scan in the "scan" native library, which is loaded when the class loads. startSearch
 * sets the listener, then scans the given directory on a new thread, then scans secondary storage
 * if it is present and mounted, and then sends event 1003. notifyChange wraps the names in Files
 * for the listener, and it relies on startSearch having set that listener.
 */
package com.qq.reader.filebrowser;

import com.qq.reader.activity.LocalBookActivity;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FileSearch {
	static {
		System.loadLibrary("scan"); //$NON-NLS-1$
	}
	private volatile boolean paused;
	private LocalBookActivity.FileSearchCallback listener;
	private Queue<File> pendingDirs;

	public FileSearch() {
		pendingDirs = new LinkedList<File>();
		paused = false;
	}

	public void startSearch(final String path, final String filter,
			LocalBookActivity.FileSearchCallback job) {
		this.listener = job;
		final File file = new File(path);
		// If the path is not an existing directory, no thread starts and 1003 is never sent.
		if (file.exists() && file.isDirectory()) {
			new Thread(new Runnable() {

				public void run() {
					getFileList(path, filter);
					if (DisplayUtils.hasSecondaryStorage() && DisplayUtils.isSecondaryStorageMounted()) {
						getFileList(DisplayUtils.getSecondaryStoragePath(), filter);
					}
					FileSearch.this.listener.onSearchEvent(1003);
				}
			}).start();
		}
	}

	public void notifyChange(List<String> fileNames) {
		List<File> pathArray = new ArrayList<File>();
		for (String fileName : fileNames) {
			File f = new File(fileName);
			pathArray.add(f);
		}
		this.listener.onFilesFound(pathArray);
		// Empties the caller's list once its Files have been passed on.
		fileNames.clear();
	}
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// Only pausing calls into native code; unpausing just clears the flag.
		if (paused) {
			pauseScan();
		}
	}

	public native List<String> getFileList(String path ,String filter);

	public native void pauseScan();
	
}
