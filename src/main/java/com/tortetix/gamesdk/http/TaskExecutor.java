/*
 * Shared thread pool, held by a single enum instance, that runs background work such as the
 * requests in restoreData.
 */
package com.tortetix.gamesdk.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum TaskExecutor {
    INSTANCE;

    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    /**
     * Because the queue is unbounded, tasks beyond three busy threads wait in the queue instead of
     * starting a fourth or fifth thread.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, queue);

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
