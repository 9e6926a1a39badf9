package com.qq.reader.readengine.kernel.epublib;

import android.text.TextUtils;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.cservice.download.onlineEpub.MetaFileHelper;
import com.qq.reader.cservice.download.onlineEpub.OnlineEpubMetaLoader;
import com.qq.reader.cservice.download.onlineEpub.OnlineEpubQueryMetaTask;

import java.io.File;

public class EpubLoader {
	/**
	 * Returns false when the file is absent; onStart is called if a callback exists, and an online
	 * meta loader fetches the book. Returns true for an existing file. With autoUpdate, a meta
	 * query runs, and any non-empty md5 is written to the file's meta on an IO task. A failed
	 * write is the only result reported, as onError, and query errors produce no callback.
	 */
	public static boolean prepare(final String onlineId, final String filePath, final boolean autoUpdate, final EpubListener callback){
		if(!new File(filePath).exists()){
			if(callback != null){
				callback.onStart();
			}
			new OnlineEpubMetaLoader(onlineId, filePath, callback).start();
			return false;
		}
		if(autoUpdate){
			TaskScheduler.getInstance().submit(new OnlineEpubQueryMetaTask(onlineId,filePath, new OnlineEpubQueryMetaTask.QueryMetaCallback() {
				
				@Override
				public void onSuccess2(final OnlineEpubQueryMetaTask.MetaInfo info) {
					if(!TextUtils.isEmpty(info.md5)){
						TaskScheduler.getInstance().submit(new ReaderIOTask() {
							
							@Override
							public void run() {
								if(!MetaFileHelper.writeMeta(filePath, info.md5) && callback != null){
									callback.onError();
								}
							}
						});
					}
				}
				
				@Override
				public void onError2() {
					
				}
			}));
		}
		
		return true;
	}
}
