/*
 * Lazily creates one process-wide cached thread pool and runs submitted tasks on it.
 */
package com.selnenia.game.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for background work. */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	/**
	 * A cached pool starts a new thread whenever none is idle, so tasks do not wait behind each
	 * other.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	private ThreadPoolManager() {
	}

	/**
	 * synchronized makes concurrent first calls still create just one instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
