/*
 * Runs background tasks on one shared cached thread pool.
 */
package com.qiyukf.httpdns.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程池
 */
public final class TaskExecutor {

    /**
     * The cached pool starts threads on demand and reuses idle ones; daemon threads do not keep
     * the process alive, and the fixed name makes them easy to find in logs.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "httpdns-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
