/*
 * Builds one shared pool on first use; doTask queues work on it.
 */
package com.bratevel.common.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one pool that downloads and background requests share.
 */
public class ThreadPoolExecutorUtil {
	private static ThreadPoolExecutor executor;

	public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (executor == null) {
			// Four threads at most and an unbounded queue, so extra tasks wait instead of being
			// rejected. Idle threads, core ones included, end after 30 seconds.
			executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	public static void doTask(Runnable run) {
		getThreadPoolExecutor().execute(run);
	}
}
