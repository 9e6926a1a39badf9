/*
 * Decides which built-in bookshelf books are kept: an offline set built from bundled assets and an
 * online set built from server recommendations. startLocalBuild queues a local build task, but
 * only until an online set has been saved. saveBooks is synchronized; it stores the marks and
 * records their ids in preferences. An online save that follows a local save can then delete those
 * earlier books first. The flags onlineDone, localDone and done are shared by both paths, and
 * markDone makes any later online save after a local one return early.
 */
package com.qq.reader.module.bookshelf.internalbook;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.AppConfigPrefs;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.framework.mark.Mark;

import java.util.List;

public class InternalBookManager {

	// 生成图书的类型：1代表在线，2代表离线
	protected static final int TYPE_BUILD_BY_ONLINE = 1;

	protected static final int TYPE_BUILD_BY_ALL = 2;

	private static InternalBookManager instance;

	/**
	 * Last non-negative preload type given to startLocalBuild; it is 0 until one is given.
	 */
	private int preType;

	// 是否生成完毕
	private boolean done = false;
	
	private boolean onlineDone = false;
	
	private boolean localDone = false;

	private InternalBookManager() {}

	public static InternalBookManager getInstance() {
		if (instance == null) {
			instance = new InternalBookManager();
		}
		return instance;
	}

	/***
	 * 离线图书生成.
	 */
	public void startLocalBuild(int type) {
		// 如果在线图书已经导入，离线图书就不再动.
		if (onlineDone)
			return;

		// A negative type reuses the remembered one, e.g. startLocalBuild(2) then
		// startLocalBuild(-1) both build with type 2.
		int preType = resolvePreType(type);

		InternalLocalBookBuildTask offlineTask = new InternalLocalBookBuildTask(
				preType);
		TaskScheduler.getInstance().addTask(offlineTask);
	}

	// 根据输入的预加载类型，返回最终的分类型
	private int resolvePreType(int type) {
		int newPreType = type;

		if (type < 0) {
			newPreType = preType;
		} else {
			preType = type;
		}

		return newPreType;
	}

	synchronized void saveBooks(List<Mark> marks, int type) {
		if (type == TYPE_BUILD_BY_ONLINE) {
			// 离线图书已导入时，先清除之前保存的离线图书.
			if (localDone) {
				if (done) {
					return;
				}

				// Ids come from the previous save's "id1,id2," string; the empty check guards
				// blank pieces.
				String preLoadIds = AppConfigPrefs.getPreloadBookIds(ReaderApplication
						.getApplicationContext());
				if (!TextUtils.isEmpty(preLoadIds)) {
					String[] ids = preLoadIds.split(",");
					for (int id = 0; id < ids.length; id++) {
						if(!TextUtils.isEmpty(ids[id])){
							MarkDbHandler.getInstance().deleteMark(ids[id]);
						}
					}
				}
			}
			onlineDone = true;
		}else if(type == TYPE_BUILD_BY_ALL && !onlineDone){
			localDone = true;
		}

		if (marks != null){
			StringBuilder builder = new StringBuilder();
			for (Mark mark : marks) {
				MarkDbHandler.getInstance().addMark(mark, true);
				builder.append(mark.getBookId());
				builder.append(",");
			}
			// Overwrites the stored ids with just this batch, each followed by a comma.
			AppConfigPrefs.setPreloadBookIds(
					ReaderApplication.getApplicationImp(),
					builder.toString());
		}

		
	}

	/**
	 * 标记任务已完成
	 */
	public void markDone() {
		this.done = true;
	}

	public boolean isDone() {
		return this.done;
	}


}
