/*
 * Wraps a cached thread pool that runs each submitted HttpTask on a pooled thread, creating
 * threads as needed; HttpTaskManager sends it tasks whose runImmediately is false.
 */
package com.galmeto.children.internet.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPool {
    private static HttpThreadPool instance;
    private ExecutorService pool;

    private HttpThreadPool() {
        pool = Executors.newCachedThreadPool();
    }

    public static HttpThreadPool getInstance() {
        if (instance == null) {
            synchronized (HttpThreadPool.class) {
                instance = new HttpThreadPool();
            }
        }
        return instance;
    }

    public void addTask(HttpTask<?> task) {
        pool.execute(task);
    }
}
