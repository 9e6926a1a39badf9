/*
 * Keeps monitor records in an in-memory map keyed by id and mirrors each change to
 * MonitorDbHandler through tasks queued on TaskScheduler. Reads look in the map first and fall
 * back to the database at most once per id, caching what comes back. reset drops the singleton, so
 * the next getInstance builds a fresh instance with an empty map.
 */
package com.qq.reader.common.db.handle;

import android.text.TextUtils;

import com.qq.reader.appconfig.account.AccountBase;
import com.qq.reader.common.monitor.model.MonitorRecord;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Write-through cache over MonitorDbHandler monitor storage. The map changes immediately, while the
 * database write is queued on TaskScheduler and runs later.
 */
public class MonitorCache extends AccountBase {
	private static MonitorCache instance;

	/**
	 * A null value is meaningful: it marks an id that was removed or not found in the database.
	 */
	private Map<String, MonitorRecord> monitorCache = Collections.synchronizedMap(new HashMap<String, MonitorRecord>());

	private MonitorCache() {
	}

	public static synchronized MonitorCache getInstance() {
		if (null == instance) {
			instance = new MonitorCache();
		}

		return instance;
	}
	

	/**
	 * The entry is cached as null at once, but the database delete is only queued. The method
	 * always returns true.
	 */
	public synchronized boolean removeById(final String id) {
		// Storing null instead of removing the key keeps getMonitor from reading the row back
		// before the queued delete has run.
		monitorCache.put(id, null);
		ReaderDBTask task  = new ReaderDBTask() {
			@Override
			public void run() {
				super.run();
				MonitorDbHandler.getInstance().deleteMonitor(id);
			}
		};
		TaskScheduler.getInstance().addTask(task);
		return true;
	}

	public synchronized MonitorRecord getMonitor(String id) {
		MonitorRecord monitorRecord = null;
		// containsKey rather than a null check, so a cached null returns at once instead of
		// querying again.
		if(monitorCache.containsKey(id)) {
			monitorRecord = monitorCache.get(id);
		} else {
			monitorRecord = MonitorDbHandler.getInstance().getMonitor(id);
			monitorCache.put(id, monitorRecord);
		}
		return monitorRecord;
	}
	
	public synchronized void saveMonitor(final MonitorRecord record){
		// Records whose value is null or empty are neither cached nor written; the call does
		// nothing.
		if (!TextUtils.isEmpty(record.getValue())) {
			monitorCache.put(record.getId(), record);
			ReaderDBTask task  = new ReaderDBTask() {
				@Override
				public void run() {
					super.run();
					MonitorDbHandler.getInstance().saveMonitor(record);
				}
			};
			TaskScheduler.getInstance().addTask(task);
		}
	}

	public synchronized void saveMonitors(final List<MonitorRecord> list){
		if(list == null){
			return;
		}
		int size = list.size();
		// Unlike saveMonitor, there is no value check: every record is cached, and the same list
		// object goes to a single batch task.
		for(int i=0;i<size;i++){
			MonitorRecord record = list.get(i);
			monitorCache.put(record.getId(), record);
		}
		ReaderDBTask task  = new ReaderDBTask() {
			@Override
			public void run() {
				super.run();
				MonitorDbHandler.getInstance().saveMonitors(list);
			}
		};
		TaskScheduler.getInstance().addTask(task);
	}
	
	@Override
	public void reset() {
		// Locks the class, the same monitor that getInstance holds, so a reset cannot interleave
		// with creating the instance.
		synchronized (MonitorCache.class) {
			instance = null;
		}
	}	
	
}
