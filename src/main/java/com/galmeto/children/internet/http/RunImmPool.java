/*
 * Wraps a separate cached thread pool that HttpTaskManager uses for tasks whose runImmediately
 * returns true.
 */
package com.galmeto.children.internet.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunImmPool {
	private static RunImmPool instance;
	private ExecutorService pool;

	private RunImmPool() {
		pool = Executors.newCachedThreadPool();
	}

	public static RunImmPool getInstance() {
		if (instance == null) {
			synchronized (RunImmPool.class) {
				instance = new RunImmPool();
			}
		}
		return instance;
	}

	public void addTask(HttpTask<?> task) {
		pool.execute(task);
	}
}
