/*
 * Lazily creates and hands out four shared executors: a cached pool, two separate three-thread
 * fixed pools and a single-thread pool. Each getter recreates its pool if it was shut down. They
 * all work under one lock, so concurrent callers get the same instance.
 */
package com.ixlefen.ywlogin.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

	private static Object lock = new Object();

	private static ExecutorService singlePool;
	private static ExecutorService fixedPool;
	private static ExecutorService cachedPool;
	private static ExecutorService workerPool;

	private static ExecutorService getSinglePool() {
		synchronized (lock) {
			if (singlePool == null || singlePool.isShutdown()) {
				singlePool = Executors.newSingleThreadExecutor();
			}
			return singlePool;
		}
	}

	private static ExecutorService getFixedPool() {
		synchronized (lock) {
			if (fixedPool == null || fixedPool.isShutdown()) {
				fixedPool = Executors.newFixedThreadPool(3);
			}
			return fixedPool;
		}
	}

	private static ExecutorService getCachedPool() {
		synchronized (lock) {
			if (cachedPool == null || cachedPool.isShutdown()) {
				cachedPool = Executors.newCachedThreadPool();
			}
			return cachedPool;
		}
	}

	private static ExecutorService getWorkerPool() {
		synchronized (lock) {
			if (workerPool == null || workerPool.isShutdown()) {
				workerPool = Executors.newFixedThreadPool(3);
			}
			return workerPool;
		}
	}

	/**
	 * 0 gives the cached pool, 1 the first fixed pool and 3 the worker pool; any other value,
	 * including 2 and negatives, gets the single-thread pool.
	 */
	public static ExecutorService getPool(int type) {
		if (type == 0) {
			return getCachedPool();
		} else if (type == 1) {
			return getFixedPool();
		} else if (type == 3) {
			return getWorkerPool();
		} else {
			return getSinglePool();
		}
	}

}
