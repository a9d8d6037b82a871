/*
 * Keeps one shared pool of four threads for requests, created when the class loads; any further
 * tasks wait in the pool's queue.
 */
package com.zaltatro.ktv.framework.common.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The background threads that requests run on.
 */
public class TaskExecutor {

    private static final ExecutorService executor = Executors.newFixedThreadPool(4,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "request");
                    // Daemon threads do not keep the process's JVM alive once other threads end.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static ExecutorService getExecutor() {
        return executor;
    }
}
