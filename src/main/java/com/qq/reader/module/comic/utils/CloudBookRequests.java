/*
 * Static helpers that queue cloud-sync actions for a book described by a CloudBookmark. Each
 * method copies the bookmark's id, position, chapter index and start offset into an action, passes
 * 3 as the last constructor argument, and enqueues it on the application-wide CloudSyncManager
 * with false and the caller's CloudRecord. Two of them also pass the sort key. Only
 * requestBookInfo attaches locally stored read progress and state before enqueueing.
 */
package com.qq.reader.module.comic.utils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.NoteDao;
import com.qq.reader.cservice.cloud.CloudBookmark;
import com.qq.reader.cservice.cloud.CloudRecord;
import com.qq.reader.cservice.cloud.CloudSyncManager;
import com.qq.reader.cservice.cloud.action.CloudAction;
import com.qq.reader.cservice.cloud.action.FavoriteAction;
import com.qq.reader.cservice.cloud.action.IdMatchAction;
import com.qq.reader.cservice.cloud.action.StateQueryAction;
import com.qq.reader.framework.progress.ReadProgress;

public class CloudBookRequests {

	/**
	 * 请求书籍信息
	 */
	public static void requestBookInfo(CloudBookmark cloudBookmark,
			CloudRecord cloudRecord) {
		// A null bookmark means nothing is queued.
		if (cloudBookmark != null) {
			CloudAction cloudAction = new IdMatchAction(
					cloudBookmark.getBookId(), cloudBookmark.getPosition(),
					cloudBookmark.getChapterIndex(),
					cloudBookmark.getStartOffset(), 3);
			// Progress and state come from the local note database by book id. When no record
			// exists, both are sent as 0, so a book never read locally reports zero progress.
			ReadProgress readProgress = NoteDao.getInstance()
					.queryReadProgress(cloudBookmark.getBookId());
			if (readProgress != null) {
				cloudAction.setProgress(readProgress.getProgress());
				cloudAction.setState(readProgress.getState());
			} else {
				cloudAction.setProgress(0);
				cloudAction.setState(0);
			}
			CloudSyncManager
					.getInstance(ReaderApplication.getApplicationImp())
					.enqueue(cloudAction, false, cloudRecord);
		}
	}

	/**
	 * 请求书籍状态
	 */
	public static void requestBookState(CloudBookmark cloudBookmark,
			CloudRecord cloudRecord) {
		// No local progress is attached here, unlike requestBookInfo. ComicBookshelfHelper calls
		// this with a null record right after saving a new shelf entry.
		StateQueryAction cloudAction = new StateQueryAction(
				cloudBookmark.getBookId(), cloudBookmark.getPosition(),
				cloudBookmark.getChapterIndex(),
				cloudBookmark.getStartOffset(), cloudBookmark.getSortKey(), 3);
		CloudSyncManager
				.getInstance(ReaderApplication.getApplicationImp())
				.enqueue(cloudAction, false, cloudRecord);

	}
	
	/**
	 * 检测是否书籍收藏
	 */
	public static void requestBookFavorite(CloudBookmark cloudBookmark,
			CloudRecord cloudRecord) {
		// Built exactly like the state query, differing only in the action type that is enqueued.
		FavoriteAction cloudAction = new FavoriteAction(
				cloudBookmark.getBookId(), cloudBookmark.getPosition(),
				cloudBookmark.getChapterIndex(),
				cloudBookmark.getStartOffset(), cloudBookmark.getSortKey(), 3);
		CloudSyncManager
				.getInstance(ReaderApplication.getApplicationImp())
				.enqueue(cloudAction, false, cloudRecord);

	}

}
