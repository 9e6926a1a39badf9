/*
 * Saves one ChapterVolume through the BookDbHandler singleton as a queued database task. Callers
 * construct it and call execute, which hands it to the TaskScheduler; the save itself happens
 * later in run.
 */
package com.qq.reader.common.readertask.shorttask;

import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.bookchapter.online.ChapterVolume;

public class AddLimitFreeBook2DBTask extends ReaderDBTask {

	private ChapterVolume mOnlineNoPayBook;

	public AddLimitFreeBook2DBTask(ChapterVolume onlineNoPayBook) {
		mOnlineNoPayBook = onlineNoPayBook;
	}

	@Override
	public void run() {
		// The base task's own run steps come first, before the save.
		super.run();
		// A null volume is accepted at construction and simply skipped here, so nothing is
		// written.
		if (mOnlineNoPayBook != null) {
			BookDbHandler.getInstance().save(mOnlineNoPayBook);
		}
	}

	public void execute() {
		TaskScheduler.getInstance().addTask(this);
	}

}
