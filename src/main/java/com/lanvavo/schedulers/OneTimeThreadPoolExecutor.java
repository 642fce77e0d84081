/*
 * Keeps one process-wide fixed-size pool, created eagerly when the class loads, and hands every
 * submitted job straight to it.
 */
package com.lanvavo.schedulers;

import com.lanvavo.util.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for one-time jobs, sized by Util.getThreadPoolSize(); every job runs in it.
 */
public class OneTimeThreadPoolExecutor {

    private static final OneTimeThreadPoolExecutor instance = new OneTimeThreadPoolExecutor();

    /**
     * The size is read once; when all threads are busy, new jobs wait in the fixed pool's
     * unbounded queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(Util.getThreadPoolSize());

    public static OneTimeThreadPoolExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable, boolean sticky) {
        pool.execute(runnable);
    }
}
